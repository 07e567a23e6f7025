/*
 * Runs the launch screen. It closes at once unless it roots a fresh task or handles a belvalin
 * link; otherwise it waits for deep-link handling, sets the content view and asks the presenter
 * for the phone permission. When the SplashView callback proceedToMain runs, the screen either
 * shows a picker of eight language codes or restores the saved language and, if splash ads are
 * enabled, loads one native ad whose image is fetched and blurred off the main thread. It leaves
 * through goToNextScreen or goToMain, reached from the delayed post in showChannels, the ad
 * countdown, the skip label or the language listener. Every timed exit is posted on the static
 * mainHandler, so clearing that handler cancels them all.
 */
package com.belvalin.mvp.ui.splash;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.shuzilm.core.Main;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.flurry.android.FlurryAgent;
import com.belvalin.ad.AdSdkInitializer;
import com.belvalin.ad.model.AdItem;
import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.analytics.AnalyticsLogger;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.app.state.SyncState;
import com.belvalin.channel.ChannelConfig;
import com.belvalin.config.AppConfig;
import com.belvalin.config.DynamicConfig;
import com.belvalin.event.campaign.Campaign;
import com.belvalin.event.campaign.CampaignParser;
import com.belvalin.lite.R;
import com.belvalin.adapter.holder.ListItemHolderPool;
import com.belvalin.mvp.ui.category.ChooseCateActivity;
import com.belvalin.mvp.ui.channel.ActivityRegistry;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.utils.RecommendationCache;
import com.belvalin.mvp.ui.main.presenter.DeepLinkPresenter;
import com.belvalin.mvp.ui.main.presenter.LanguagePresenter;
import com.belvalin.mvp.ui.newsdetail.utils.EmojiLoader;
import com.belvalin.mvp.ui.newsdetail.utils.WebViewPool;
import com.belvalin.mvp.ui.push.PushNewsCache;
import com.belvalin.mvp.ui.splash.presenter.SplashPresenter;
import com.belvalin.mvp.ui.splash.view.SplashView;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.config3.ConfigManager;
import com.belvalin.permissions.PermissionManager;
import com.belvalin.push.common.PushHelper;
import com.belvalin.config2.RemoteConfigHelper;
import com.belvalin.event2.Event;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.FastBlur;
import com.belvalin.utils.FlurryManager;
import com.belvalin.utils.LanguageManager;
import com.belvalin.utils.PhoneNumberReporter;
import com.belvalin.utils.WindowHelper;
import com.belvalin.utils.helper.ToastUtils;
import com.belvalin.widgets.image.MultiImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends Activity implements SplashView {

    /**
     * Holds the language picker; showLanguagePicker inflates it, and a ViewStub can be inflated
     * only once.
     */
    ViewStub splashStub;
    NativeAd nativeAd;
    View adContainer;
    ImageView adIconView;
    ImageView adImageView;
    TextView adTitleText;
    TextView adBodyText;
    RelativeLayout adRootLayout;

    TextView skipText;

    /**
     * Static and bound to the main looper, so it is shared by every SplashActivity instance;
     * removeCallbacksAndMessages(null) on it drops every pending post, whichever instance made it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageView backgroundImage;
    private SplashPresenter splashPresenter = new SplashPresenter();
    /**
     * Stays empty until initApp reads the stored language id; an empty value sends
     * checkLanguageAndLoad to the picker and keeps bindViews from requesting an ad.
     */
    private String savedLanguage = "";
    private LanguagePresenter languagePresenter = new LanguagePresenter();
    /**
     * Set true only when a language was already stored; showChannels then waits the configured
     * splash time, otherwise it posts with no delay.
     */
    private boolean hasLanguageSelected;
    /**
     * Set at the end of initBackgroundServices; onStop checks it so the warm-up is not repeated
     * there.
     */
    private boolean sdkInitialized = false;
    /**
     * Seconds left on the skip label; loadNativeAd seeds it from config and showNativeAd resets it
     * before the countdown starts.
     */
    private int countdownSeconds = 5;
    /**
     * -1 means no resume has happened yet; onResume stamps the first resume time once, and both
     * the image-load timing and the ad countdown measure from that stamp.
     */
    private long adLoadStartTime = -1;
    /**
     * Counts ACTION_DOWN presses on the picker screen; onStop reports it.
     */
    private int touchCount;

    /**
     * Sets the title, then sizes the body to fit beside it: width = screen width − title view
     * width − 20 dp, so a 1080 px screen with a 400 px title and 60 px from dpToPx gives 620 px.
     * The title comes from nativeAd.g(); the body is AdItem.joinText of nativeAd.e() and
     * nativeAd.f().
     */
    private void bindAdText() {
        this.adTitleText.setText(nativeAd.g());
        int n = DeviceUtils.getScreenWidth(SplashActivity.this) - this.adTitleText.getWidth() - DeviceUtils.dpToPx(SplashActivity.this, 20.0f);
        ViewGroup.LayoutParams lp = adBodyText.getLayoutParams();
        lp.width = n;
        adBodyText.setLayoutParams(lp);
        this.adBodyText.setText(AdItem.joinText(nativeAd.e(), nativeAd.f()));
    }

    /**
     * Decrements before displaying, so from 5 the label reads 4, 3, 2, 1, 0 and the fifth tick,
     * about five seconds after showNativeAd posts it, calls goToNextScreen; until then it reposts
     * itself every 1000 ms on mainHandler.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;
            skipText.setText(String.format(getString(R.string.bg), countdownSeconds));
            if (countdownSeconds <= 0) {
                goToNextScreen();
            } else {
                mainHandler.postDelayed(countdownRunnable, 1000);
            }
        }
    };

    /**
     * Fetches the ad image off the main thread while holding the activity only weakly, so a
     * pending load does not keep a finished splash alive. isActivityGone is checked before
     * loading, after the bitmap arrives and again inside the main-thread post, because the
     * activity can finish between any of these steps.
     */
    private static class ImageLoadThread extends Thread {
        WeakReference activityRef;
        NativeAd nativeAd;
        long startTime;

        public ImageLoadThread(SplashActivity activity, NativeAd splashActivity, long t) {
            this.activityRef = new WeakReference<>(activity);
            this.nativeAd = splashActivity;
            this.startTime = t;
        }

        /**
         * True when there is no reference, the activity has been collected, or it is finishing.
         */
        private boolean isActivityGone() {
            return this.activityRef == null || this.activityRef.get() == null || ((SplashActivity) this.activityRef.get()).isFinishing();
        }

        public void run() {
            if (!isActivityGone()) {
                // Skips loading when there is no ad, nativeAd.d() is null, or its a() is empty;
                // that a() value is the URI handed to loadImage.
                if (!(this.nativeAd == null || this.nativeAd.d() == null || TextUtils.isEmpty(this.nativeAd.d().a()))) {
                    // Decodes at the ad image view's measured size, caches on disk but not in
                    // memory, and uses ARGB_8888.
                    ImageLoader.getInstance().loadImage(this.nativeAd.d().a(), ((SplashActivity) this.activityRef.get()).createAdImageSize(), new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).build(), new SimpleImageLoadingListener() {
                        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                            // Time is measured from startTime, the first-resume stamp, not from
                            // when this thread started, and is logged as splash_loaded_img.
                            long loadTime = System.currentTimeMillis() - ImageLoadThread.this.startTime;
                            Bundle params = new Bundle();
                            params.putLong("value", loadTime);
                            AnalyticsEvents.logEvent("splash_loaded_img", params);
                            Log.e("", "@@### load native image success!!! takes " + loadTime + " ms");
                            if (!ImageLoadThread.this.isActivityGone()) {
                                // blur(24) is applied twice, the second pass on the first pass's
                                // output, off the main thread; the blurred copy goes to adIconView
                                // and the original to adImageView.
                                final Bitmap blurEffectBitmap = new FastBlur(((SplashActivity) ImageLoadThread.this.activityRef.get()).getApplicationContext(), new FastBlur(((SplashActivity) ImageLoadThread.this.activityRef.get()).getApplicationContext(), loadedImage).blur(24)).blur(24);
                                // Views may be touched only on the main thread, so showing the ad
                                // is posted there.
                                SplashActivity.mainHandler.post(new Runnable() {
                                    public void run() {
                                        if (!ImageLoadThread.this.isActivityGone()) {
                                            ((SplashActivity) ImageLoadThread.this.activityRef.get()).showNativeAd(loadedImage, blurEffectBitmap);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Displays the loaded ad, starts its skip countdown and registers the ad views for clicks.
     */
    private void showNativeAd(Bitmap loadedImage, Bitmap blurEffectBitmap) {
        // Clears every pending post on the shared handler, including the delayed auto-advance from
        // showChannels, so once the ad is shown only the ad countdown or the skip button
        // leaves this screen.
        mainHandler.removeCallbacksAndMessages(null);
        if (nativeAd != null) {
            AnalyticsEvents.logEventOnly("splash_show_ad");
            // Takes 8 minus whole seconds since first resume, then clamps both ways: above 5 is
            // lowered to 5 and Math.max raises anything below to 5, so the value ends at 5; e.g. 1
            // s elapsed gives 7 then 5, and 6 s gives 2 then 5.
            countdownSeconds = 8 - ((int) ((System.currentTimeMillis() - adLoadStartTime) / 1000));
            if (countdownSeconds > 5) {
                countdownSeconds = 5;
            }
            countdownSeconds = Math.max(5, countdownSeconds);
            // If building the formatted label throws, the raw string resource is shown instead.
            try {
                skipText.setText(String.format(getString(R.string.bg), countdownSeconds));
            } catch (Exception e) {
                skipText.setText(R.string.bg);
            }
            adContainer.setVisibility(View.VISIBLE);
            adImageView.setImageBitmap(loadedImage);
            adIconView.setImageBitmap(blurEffectBitmap);
            // Both steps read nativeAd, which was checked non-null above.
            showAdChoices();
            bindAdText();
            // The countdown starts only after the views are filled, and the earlier purge leaves
            // it as the only pending exit.
            mainHandler.postDelayed(countdownRunnable, 1000);
            List<View> viewList = new ArrayList<>();
            viewList.add(adImageView);
            viewList.add(adTitleText);
            viewList.add(adContainer);
            viewList.add(adBodyText);
            // Image, title, body and the container itself are all registered as the ad's
            // interactive views.
            nativeAd.registerViewForInteraction(adContainer, viewList);
        }
    }


    /**
     * Runs when a picker button is tapped: saves the code, points the API host at it and stores
     * the Google ad id, then the listener picks the exit. On success showChannels(null) runs with
     * hasLanguageSelected still false, so it leaves with no delay; on skip goToMain opens
     * MainActivity; onError does nothing and the picker stays up.
     */
    private void selectLanguage(String targetLanguage) {
        AnalyticsLogger.logEventIfEnabled("Init_select_lang");
        applyLocale(targetLanguage);
        AppConfig.getInstance().setDeviceUniqueId(DeviceUtils.getGoogleAdId(this));
        languagePresenter.setLanguageListener(new LanguagePresenter.LanguageListener() {
            @Override
            public void onLanguageSelected(String language) {
                SplashActivity.this.showChannels((List) null);
                AnalyticsLogger.logEventIfEnabled("Init_select_lang_success");
            }

            @Override
            public void onSkipped() {
                goToMain();
                AnalyticsLogger.logEventIfEnabled("Init_select_lang_failed");
            }

            @Override
            public void onError() {
            }
        });
        // The listener is set first so any callback from this call reaches it.
        languagePresenter.registerAndFetchCategory(false, targetLanguage, 0);

        // Registers push only if savedLanguage, as read in initApp, is non-empty.
        initPushIfLoggedIn();
        AnalyticsEvents.logLanguage(targetLanguage);
    }

    /**
     * Matches only the exact lowercase scheme belvalin; a null intent or a missing scheme gives
     * false.
     */
    private boolean isBelvaLinScheme(Intent intent) {
        String scheme = intent != null ? intent.getScheme() : null;
        return !TextUtils.isEmpty(scheme) && "belvalin".equals(scheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Feature 1 is Window.FEATURE_NO_TITLE, which must be requested before any content view is
        // set.
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        AnalyticsEvents.logChannel(ChannelConfig.getInstance().channel);
        Intent schemeIntent = getIntent();
        // Continues only for a fresh task or a belvalin-scheme link. Any other launch, such as a
        // launcher tap while the app's task already exists, just closes the splash.
        if (isTaskRoot() || isBelvaLinScheme(schemeIntent)) {
            SyncState.getInstance().markActive();
            RemoteConfigHelper.fetchConfig(this);
            splashPresenter.checkRomInfo();
            // initContentView runs only once the deep-link step reports onFinished, so no layout
            // exists before then.
            DeepLinkPresenter.needSaveLinkInfo(schemeIntent, this, new DeepLinkPresenter.DeepLinkCallback() {
                @Override
                public void onFinished() {
                    initContentView();
                }
            });
            return;
        }
        finish();
    }

    /**
     * Saves the id before setting the base host, which is taken from
     * ConfigManager.getLanguageCode(this) rather than from languageCode; refreshUrls then rebuilds
     * the endpoints from the new host.
     */
    private void applyLocale(String languageCode) {
        LanguageManager.getInstance().saveLanguageId(this, languageCode);
        ApiEndpoints.setBaseHost(ConfigManager.getInstance().getLanguageCode(this));
        ApiEndpoints.refreshUrls();
    }

    /**
     * Looks up the ad views, keeps the ad container invisible until showNativeAd, and wires the
     * skip label. An ad is requested only when a language was already stored, so a first run that
     * shows the picker never loads one.
     */
    private void bindViews() {
        adContainer = findViewById(R.id.gz);
        adContainer.setVisibility(View.INVISIBLE);

        adRootLayout = (RelativeLayout) findViewById(R.id.t3);

        adImageView = (ImageView) findViewById(R.id.t5);
        skipText = (TextView) findViewById(R.id.t2);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logEventOnly("splash_click_skip");
                // Cancels the countdown and any showChannels post before leaving, so
                // goToNextScreen does not run a second time.
                mainHandler.removeCallbacksAndMessages(null);
                goToNextScreen();
            }
        });
        adBodyText = (TextView) findViewById(R.id.t6);
        adTitleText = (TextView) findViewById(R.id.t7);
        adIconView = (ImageView) findViewById(R.id.t1);

        if (!TextUtils.isEmpty(savedLanguage)) {
            loadNativeAd();
        }
    }

    /**
     * Returns early when splash ads are disabled, leaving showChannels as the only timed exit. On
     * success the ad goes to an ImageLoadThread started at top priority; on error only a log line
     * is written and the screen keeps waiting for the showChannels post.
     */
    private void loadNativeAd() {
        if (!DynamicConfig.getInstance().isSplashAdEnable()) {
            Log.e("", "### splash native ad disabled!!");
            return;
        }
        countdownSeconds = DynamicConfig.getInstance().getSplashShowTime();
        // Requests a single ad, using the id string from R.string.k_.
        final NativeAdsManager adsManager = new NativeAdsManager(getApplicationContext(), getString(R.string.k_), 1);
        adsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                Log.e("StartAdUtils", "@@### loadNativeAd success");
                nativeAd = adsManager.b();
                if (nativeAd != null) {
                    AnalyticsEvents.logEventOnly("splash_loaded_ad");
                    Thread loadThread = new ImageLoadThread(SplashActivity.this, nativeAd, adLoadStartTime);
                    loadThread.setPriority(Thread.MAX_PRIORITY);
                    loadThread.start();
                }
            }

            @Override
            public void onAdError(AdError adError) {
                String error = "";
                if (adError != null) {
                    error = "Reason : " + adError.b() + ", err code : " + adError.a();
                }
                Log.e("StartAdUtils", "@@### loadNativeAd adError : " + error);
            }
        });
        // The listener is set before adsManager.a() so any callback it triggers is received.
        adsManager.a();
    }


    /**
     * initApp does not run here. It runs later from proceedToMain.
     */
    private void initContentView() {
        setContentView(R.layout.an);
        backgroundImage = (ImageView) findViewById(R.id.h2);
        AdSdkInitializer.initialize(getApplicationContext());
        splashPresenter.attach(this, this);
        splashPresenter.requestPermissionPhone();
    }

    /**
     * savedLanguage must be read before checkLanguageAndLoad, initPushIfLoggedIn and bindViews,
     * which all branch on it, and splashStub must be found before the picker can inflate it.
     */
    private void initApp() {
        WindowHelper.setupWindow(this);
        this.savedLanguage = LanguageManager.getInstance().getLanguageId(this);
        splashStub = (ViewStub) findViewById(R.id.h1);
        languagePresenter.attach(this, this);
        checkLanguageAndLoad();
        FlurryManager.getInstance().initFlurry(getApplicationContext());
        startDeviceSdk();
        initPushIfLoggedIn();
        bindViews();
        // Phone number reporting runs on its own thread so the main thread does not wait for it.
        new Thread() {
            @Override
            public void run() {
                new PhoneNumberReporter().reportPhoneNumber(BelvaLinApp.getInstance());
            }
        }.start();
    }


    /**
     * Warms up item holders, toast views, web views, default images and push news, preloads emoji
     * when enabled, then starts the event session. It runs on every window focus gain, while
     * onStop calls it only if it has not finished before.
     */
    private void initBackgroundServices() {
        ListItemHolderPool.getInstance().warmUp(getApplicationContext());
        ToastUtils.preloadViews(getApplicationContext());
        WebViewPool.prepareViews();
        MultiImageView.loadDefaultBitmaps(getApplicationContext());
        PushNewsCache.loadAsync();
        if (DynamicConfig.getInstance().isShowAttitude()) {
            EmojiLoader.preload();
        }
        Event.startSession();
        this.sdkInitialized = true;
    }

    /**
     * Builds "channel;version" and appends ";name;pid" when a campaign is found; e.g. channel gp,
     * version 3 and campaign c1 with pid 42 give "gp;3;c1;42", passed to Main.go with the raw
     * campaign string.
     */
    private void startDeviceSdk() {
        CampaignParser campaignParser = new CampaignParser();
        Campaign campaign = campaignParser.getCampaign(getApplicationContext());
        String channelInfoString = ChannelConfig.getInstance().channel + ";" + ChannelConfig.getInstance().version;
        if (campaign != null) {
            channelInfoString = channelInfoString + ";" + campaign.name + ";" + campaign.pid;
        }
        Main.go(getApplicationContext(), channelInfoString, campaignParser.readCampaignString(getApplicationContext()));
    }

    /**
     * Registration is gated on a non-empty savedLanguage.
     */
    private void initPushIfLoggedIn() {
        if (!TextUtils.isEmpty(this.savedLanguage)) {
            PushHelper.registerPush(BelvaLinApp.getInstance());
        }
    }

    /**
     * With no stored language it shows the picker and starts counting touches; otherwise it
     * initialises analytics, restores the language, sets hasLanguageSelected and starts category,
     * recommendation and push-binding work.
     */
    private void checkLanguageAndLoad() {
        if ("".equals(this.savedLanguage)) {
            showLanguagePicker();
            touchCounterSetup();
            // 展示语言选择页
            AnalyticsLogger.logEventIfEnabled("Init_show_select_lang");
            return;
        }

        AnalyticsLogger.initAnalytics();
        restoreLanguage();
        hasLanguageSelected = true;
        this.splashPresenter.fetchCategories();
        RecommendationCache.loadRecommendations();
        PushHelper.resetBindings(this);
    }

    /**
     * Inflates the picker stub and binds eight buttons to the codes hi, en, ta, te, ml, kn, pa and
     * mr. It must run only once, because a second inflate of the same ViewStub throws.
     */
    private void showLanguagePicker() {
        View choiceView = this.splashStub.inflate();
        choiceView.setBackgroundResource(R.drawable.dw);
        View dividerView = findViewById(R.id.h0);
        dividerView.setVisibility(View.VISIBLE);
        findViewById(R.id.nx).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SplashActivity.this.selectLanguage("hi");
            }
        });
        findViewById(R.id.o4).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SplashActivity.this.selectLanguage("en");
            }
        });
        findViewById(R.id.ny).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SplashActivity.this.selectLanguage("ta");
            }
        });
        findViewById(R.id.nz).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SplashActivity.this.selectLanguage("te");
            }
        });
        findViewById(R.id.o0).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SplashActivity.this.selectLanguage("ml");
            }
        });
        findViewById(R.id.o1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SplashActivity.this.selectLanguage("kn");
            }
        });
        findViewById(R.id.o2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SplashActivity.this.selectLanguage("pa");
            }
        });
        findViewById(R.id.o3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SplashActivity.this.selectLanguage("mr");
            }
        });
    }

    /**
     * Reads the stored id, applies it through LanguageManager, then refreshes the API host via
     * applyLocale, which saves the same id back.
     */
    private void restoreLanguage() {
        String languageCode = LanguageManager.getInstance().getLanguageId(this);
        LanguageManager.getInstance().setLanguage(this, languageCode);
        applyLocale(languageCode);
    }

    /**
     * True when cateActShow is set, isLaunched is set, or isShowInterest is off; only when all
     * three fail does goToNextScreen open ChooseCateActivity.
     */
    private boolean isReadyForMain() {
        return AppConfig.getInstance().isCateActShow() || AppConfig.getInstance().isLaunched() || !DynamicConfig.getInstance().isShowInterest();
    }

    private void goToNextScreen() {
        SyncState.getInstance().markActive();
        if (isReadyForMain()) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, ChooseCateActivity.class));
        }
        finish();
    }

    /**
     * Always opens MainActivity and sets cateActShow, so later goToNextScreen calls skip
     * ChooseCateActivity.
     */
    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        AppConfig.getInstance().setCateActShow(true);
        finish();
    }

    /**
     * Schedules the automatic exit on mainHandler; showNativeAd, the skip label and onDestroy all
     * clear it, so it fires only if none of them ran first. The delay is the configured wait when
     * a language was stored, otherwise 0.
     */
    @Override
    public void showChannels(List categories) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnalyticsEvents.logEventOnly("splash_auto_main");
                goToNextScreen();
            }
        }, hasLanguageSelected ? DynamicConfig.getInstance().getSplashWaitTime() : 0);
    }

    @Override
    public void proceedToMain() {
        initApp();
    }

    /**
     * Counts presses on R.id.gy; returning false leaves the touch unconsumed, so the view's normal
     * handling still runs.
     */
    private void touchCounterSetup() {
        findViewById(R.id.gy).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    touchCount++;
                }
                return false;
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only six or more presses are logged.
        if (touchCount > 5) {
            Map<String, String> logInfo = new HashMap<>();
            logInfo.put("count", String.valueOf(touchCount));
            FlurryAgent.logEvent("splash_touch_down", logInfo);
        }
        // Runs the warm-up here if no earlier call has completed it.
        if (!sdkInitialized) {
            initBackgroundServices();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            initBackgroundServices();
        }
    }

    @Override
    protected void onDestroy() {
        if (backgroundImage != null) {
            backgroundImage.setImageBitmap(null);
        }
        splashPresenter.detach();
        languagePresenter.detach();
        ActivityRegistry.unregister(this);
        PermissionManager.getInstance().clearCallback();
        // Drops the countdown and auto-exit posts so neither calls goToNextScreen on a destroyed
        // activity.
        mainHandler.removeCallbacksAndMessages(null);

        if (adContainer != null) {
            adContainer.setBackgroundDrawable(null);
        }
        if (adImageView != null) {
            adImageView.setImageBitmap(null);
        }
        // Destroys the ad and clears the field so nothing reuses it.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume is recorded; later resumes keep the original time.
        if (adLoadStartTime == -1) {
            adLoadStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Adds a new AdChoicesView below R.id.t4 with margins of 30 and 10 pixels; each call adds
     * another view.
     */
    private void showAdChoices() {
        AdChoicesView adChoicesView = new AdChoicesView(SplashActivity.this, nativeAd, true);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = 30;
        layoutParams.topMargin = 10;
        layoutParams.addRule(RelativeLayout.BELOW, R.id.t4);
        adRootLayout.addView(adChoicesView, layoutParams);
    }

    /**
     * Measured sizes are 0 until the view has been laid out; ImageLoadThread calls this from its
     * worker thread.
     */
    private ImageSize createAdImageSize() {
        return new ImageSize(adImageView.getMeasuredWidth(), adImageView.getMeasuredHeight());
    }
}
