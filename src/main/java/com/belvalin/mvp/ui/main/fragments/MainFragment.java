/*
 * Hosts the main channel pager and drives the header controls around it: the offline-download
 * button and progress ring, the check-in promotion view, the hot-news entry and the app-update
 * dialog. The tabs are built from the channel list kept by ChannelManager. The `channels` field is
 * the shared state: setChannels rebuilds the adapter from it, and deep links, city broadcasts, tab
 * selection and EventBus events all index into it by position. initViews must run before initData,
 * because initData's handleIntentLink reads pagerAdapter, which initViewPager creates. One
 * main-looper Handler runs every delayed guide and the repeating hot-news refresh, and
 * releaseResources clears all of them in onDestroyView.
 */
package com.belvalin.mvp.ui.main.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.flurry.android.FlurryAgent;
import com.bratadex.marsdaemon.RestartCounter;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.AppInfo;
import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.dialog.ConfirmDialog;
import com.belvalin.config.NewsConfig;
import com.belvalin.config.DynamicConfig;
import com.belvalin.config.AppConfig;
import com.belvalin.event.Action;
import com.belvalin.event.NavigationState;
import com.belvalin.event.EmptyMarker;
import com.belvalin.event.ItemList;
import com.belvalin.event.ActionMessage;
import com.belvalin.event.Label;
import com.belvalin.event.StringHolder;
import com.belvalin.event.IntBox;
import com.belvalin.event.IntPair;
import com.belvalin.event.campaign.CampaignTracker;
import com.belvalin.lite.R;
import com.belvalin.mvp.base.ChannelPresenter;
import com.belvalin.mvp.ui.BaseFragment;
import com.belvalin.mvp.ui.category.EditCateActivity;
import com.belvalin.mvp.ui.feedback.FeedbackActivity;
import com.belvalin.mvp.ui.hot.HotNewsActivity;
import com.belvalin.mvp.ui.hot.view.HotNewsView;
import com.belvalin.mvp.ui.hot.presenter.HotNewsPresenter;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.adapter.MainPagerAdapter;
import com.belvalin.mvp.ui.main.view.MainView;
import com.belvalin.mvp.ui.main.guide.GuideManager;
import com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.ForUNewsFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.LocalNewsFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.NewsListFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.SubscribeFragment;
import com.belvalin.mvp.ui.main.newslist.utils.PendingCallbacks;
import com.belvalin.mvp.ui.main.presenter.DeepLinkPresenter;
import com.belvalin.mvp.ui.main.presenter.MainDialogPresenter;
import com.belvalin.mvp.ui.main.presenter.MainPresenter;
import com.belvalin.mvp.ui.main.presenter.OfflineDownloadPresenter;
import com.belvalin.mvp.ui.newsdetail.presenter.PromotionPresenter;
import com.belvalin.mvp.ui.newsdetail.utils.EmojiLoader;
import com.belvalin.mvp.ui.newsdetail.utils.WebViewPool;
import com.belvalin.mvp.ui.promotion.utils.PromotionAnalytics;
import com.belvalin.mvp.ui.promotion.utils.PromotionPrefs;
import com.belvalin.mvp.ui.promotion.widgets.CheckInLayout;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.CollectionUtils;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.FlurryManager;
import com.belvalin.utils.AppUpdateManager;
import com.belvalin.utils.LanguageManager;
import com.belvalin.utils.helper.AutoLocationManager;
import com.belvalin.utils.helper.ToastUtils;
import com.belvalin.quickread.QuickReadManager;
import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.analytics.AnalyticsLogger;
import com.belvalin.cache.NewsPreloader;
import com.belvalin.lifecycle.UsageTimer;
import com.belvalin.network2.NetworkManager;
import com.belvalin.media.YouTubeVideoManager;
import com.belvalin.widgets.CircleProgress;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.simple.imagebrowser.widgets.HackyViewPager;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class MainFragment extends BaseFragment implements HotNewsView,
        MainView {
    /**
     * Set to true when showAppUpdateDialog schedules the dialog. It is cleared only by the
     * dialog's dismiss listener and by releaseResources. Being static, it outlives this fragment
     * instance and can be read without one.
     */
    public static boolean dialogShowing = false;
    /**
     * Shared by scheduleHotNewsRefresh to add a random spread to each refresh delay.
     */
    private static final Random random = new Random();

    /**
     * Raised by showOfflineView and lowered by its delayed task only when the first-tab fragment
     * was found, so it stays true if that fragment was null.
     */
    public boolean scrollToTopPending;
    private HackyViewPager viewPager = null;
    private PagerSlidingTabStrip tabStrip;
    /**
     * The list is cleared and refilled in place by setChannels, which also hands it to the
     * adapter. Tab positions from the strip, IntPair events and findLocalTabIndex are all indices
     * into this list.
     */
    private final ArrayList<ChannelItem> channels = new ArrayList<>();
    private MainPresenter mainPresenter = new MainPresenter();
    private OfflineDownloadPresenter offlinePresenter = new OfflineDownloadPresenter();
    private ImageView downloadButton;
    private CircleProgress downloadProgress;
    /**
     * Lets showCellularGuide post its guide at most once. updateDownloadProgress clears it when a
     * download finishes with news, so the guide can appear again.
     */
    private boolean cellularGuideShown = false;
    /**
     * Bound to the main looper, so every delayed post below runs on the UI thread.
     * releaseResources removes all pending posts at once with a null token.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private TextView guideText;
    private View hotNewsEntry;
    private MainPagerAdapter pagerAdapter = null;
    private ConfirmDialog updateDialog;
    private AppInfo appInfo;
    private MainDialogPresenter dialogPresenter = new MainDialogPresenter();
    private DeepLinkPresenter deepLinkPresenter = new DeepLinkPresenter();
    private HotNewsPresenter hotNewsPresenter = new HotNewsPresenter();
    /**
     * True while the "youtubes" tab is current. updatePromotionVisibility and its delayed task
     * both check it so the check-in animation does not start on that tab.
     */
    private boolean youtubesSelected = false;
    private CheckInLayout checkInLayout;
    private RelativeLayout headerLayout;

    /**
     * The task reschedules itself after each fetch, which gives a repeating loop. The loop stops
     * only when resetHotNewsEntry removes it or releaseResources clears the handler.
     */
    private Runnable refreshHotNewsTask = new Runnable() {
        @Override
        public void run() {
            if (hotNewsPresenter != null) {
                hotNewsPresenter.fetchHotNewsOnline();
            }
            scheduleHotNewsRefresh();
        }
    };

    private MiniVideoController statsTracker;

    /**
     * Registered for "com.belvalin.hide.guide". It shows the dialog only if showUpdatePopup has
     * already stored an AppInfo.
     */
    BroadcastReceiver hideGuideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //show app update tips
            if (appInfo != null) {
                showAppUpdateDialog();
            }
        }
    };


    /**
     * Registered for "com.belvalin.remove.cate.item". It asks the presenter to fetch categories
     * from the network again.
     */
    BroadcastReceiver removeCategoryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mainPresenter.fetchCategoriesFromNet();
        }
    };

    /**
     * Registered in onResume rather than in registerReceivers, but it is unregistered with the
     * others in unregisterReceivers. The extras class loader is set to ChannelItem's loader so the
     * parcelled list can be unmarshalled. A missing "channels" extra leaves the tabs unchanged.
     */
    BroadcastReceiver categoryUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            intent.setExtrasClassLoader(ChannelItem.class.getClassLoader());
            ArrayList<ChannelItem> updatedChannels = intent.getParcelableArrayListExtra("channels");
            if (updatedChannels != null) {
                showChannels(updatedChannels);
            }
        }
    };

    /**
     * Set by handleIntentLink when no pager fragments exist yet. handlePendingIntent consumes it
     * from showChannels.
     */
    private boolean pendingDeepLink = false;

    /**
     * Handles "com.belvalin.city". It rebuilds the tabs from the stored channels and relabels the
     * local tab with the received city name.
     */
    BroadcastReceiver cityReceiver = new BroadcastReceiver() {
        // Applies the current location to the non-selected channel list and writes it back. A null
        // or empty list is skipped.
        private void syncChannels() {
            List<ChannelItem> others = ChannelManager.getInstance().getOtherChannels();
            if (!CollectionUtils.isNullOrEmpty(others)) {
                ChannelPresenter.applyLocalLocation(others);
                ChannelManager.getInstance().setOtherChannels(others);
            }
        }

        // When autoLocated is false, the city change is treated as a user choice: the pager
        // switches to the local tab, and 100 ms later the local fragment's fade animation is
        // started. When there is no local tab, only the save steps at the end run.
        private void applyCity(String name, boolean autoLocated) {
            int localIndex = findLocalTabIndex();
            if (localIndex != -1) {
                tabStrip.setTabText(localIndex, name);
                if (!autoLocated) {
                    viewPager.setCurrentItem(localIndex);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLocalNews();
                        }
                    }, 100);
                }
            }
            // This runs whether or not a local tab was found, so the stored list always matches
            // the tabs that setChannels just built.
            ChannelManager.getInstance().setMyChannels(channels);
            syncChannels();
        }

        // Acts only when the adapter has pages and its current fragment is a LocalNewsFragment;
        // otherwise it does nothing.
        private void refreshLocalNews() {
            if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
                Fragment fragment = pagerAdapter.getCurrentFragment();
                if (fragment != null && fragment instanceof LocalNewsFragment) {
                    LocalNewsFragment localNewsFragment = (LocalNewsFragment) fragment;
                    localNewsFragment.createFadeAnimatorSet();
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // setChannels runs first and resets the pager to tab 0, and applyCity may then move it
            // to the local tab. Any exception is printed and ignored, including the
            // NullPointerException from getExtras() when the intent has no extras, so a bad
            // broadcast can leave the tabs partly updated.
            try {
                String city = intent.getExtras().getString("city_name");
                setChannels(ChannelManager.getInstance().getMyChannels());
                applyCity(city, intent.getExtras().getBoolean("auto_located"));
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    };

    /**
     * When channels are already stored, refreshChannelsIfChanged builds the tabs at once, because
     * the local list starts empty and the size check differs. For example, 8 stored channels
     * against 0 local ones gives true. With nothing stored, the database load is started instead.
     */
    private void loadChannels() {
        List<ChannelItem> userChannelsList = ChannelManager.getInstance().getMyChannels();
        if (CollectionUtils.isNullOrEmpty(userChannelsList)) {
            mainPresenter.loadCategoriesFromDb();
        } else {
            refreshChannelsIfChanged(userChannelsList);
        }
    }

    /**
     * Each presenter is given this fragment as its view. Download progress is routed to
     * updateDownloadProgress. deepLinkPresenter is attached later, in initData.
     */
    private void initPresenters() {
        dialogPresenter.attach(getActivity(), this);
        dialogPresenter.startKeepAliveService();
        mainPresenter.attach(getActivity(), this);
        offlinePresenter.attach(getActivity(), this);
        offlinePresenter.setOnProgressListener(new OfflineDownloadPresenter.ProgressListener() {
            @Override
            public void onProgress(int progress) {
                updateDownloadProgress(progress);
            }
        });
        hotNewsPresenter.attach(getActivity(), this);
    }

    /**
     * Looks up the button lazily and falls back to the header layout when the view is not found,
     * so the cellular guide always gets a non-null anchor once the header exists.
     */
    private View getDownloadAnchor() {
        if (downloadButton == null) {
            downloadButton = (ImageView) findView(R.id.of);
        }
        return downloadButton == null ? headerLayout : downloadButton;
    }

    /**
     * The download view is reset before the finishing check, so the ring is cleared even if no tip
     * is shown. While the fragment is hidden, the tip is a toast with the download count formatted
     * into a string resource. Otherwise a tips window is opened in the header after 100 ms.
     */
    private void showOfflineDownloadTips() {
        resetDownloadView();
        if (isActivityFinishing()) return;
        if (isHidden()) {
            String template = getActivity().getString(R.string.d6);
            ToastUtils.showShortToast(getActivity(), String.format(template, offlinePresenter.getDownloadCount()));
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainPresenter.showOfflineDownloadedTipsWindow(getGuideContainer(), offlinePresenter.getDownloadCount());
                }
            }, 100);
        }
    }

    /**
     * Calls hide and then release on statsTracker. Any exception is printed and ignored, including
     * the one thrown when statsTracker has not been created yet.
     */
    private void restartStatsTracking() {
        try {
            statsTracker.hide();
            statsTracker.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The pending refresh is removed before updateGuideView, which may schedule a new one. Without
     * this removal, two refresh loops would run side by side.
     */
    private void resetHotNewsEntry() {
        handler.removeCallbacks(refreshHotNewsTask);
        updateGuideView();
    }

    /**
     * Both conditions are checked again inside the 1.5 s task, because the user may switch to the
     * "youtubes" tab or the layout may become visible during the delay. Callers must make sure
     * checkInLayout exists, since both branches use it directly.
     */
    private void updatePromotionVisibility() {
        if (PromotionPrefs.isPromotionUsable() && !youtubesSelected) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!checkInLayout.isShown() && !youtubesSelected) {
                        checkInLayout.startCheckInAnimation();
                    }
                }
            }, 1500);
        } else {
            checkInLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Makes sure the button reference is set before the presenter handles the click.
     */
    private void onDownloadButtonClicked() {
        if (downloadButton == null) {
            downloadButton = (ImageView) findView(R.id.of);
        }
        offlinePresenter.clickDownloadBtn();
    }

    /**
     * When no view has focus, a null window token is passed.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                getActivity().getCurrentFocus() == null ? null : getActivity().getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The handler is cleared here, so no delayed runnable touches views after they are destroyed.
     * EventBus.unregister mirrors the register call in initData. The static flags dialogShowing
     * and MainActivity.sIsPaused are reset so a new instance starts clean. The image memory cache
     * and the emoji cache are also emptied.
     */
    private void releaseResources() {
        CampaignTracker.getInstance().reportAll(getActivity().getApplicationContext());
        unregisterReceivers();
        mainPresenter.detach();
        offlinePresenter.detach();
        dialogPresenter.detach();
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        NewsPreloader.getInstance().release();
        RestartCounter.clearWhenAppQuit(getActivity().getApplicationContext());
        dialogShowing = false;
        MainActivity.sIsPaused = false;
        ImageLoader.getInstance().getMemoryCache().clear();
        EmojiLoader.clearEmojis();
        hotNewsPresenter.detach();
    }

    /**
     * Order matters on failure. unregisterReceiver throws for a receiver that is not registered,
     * and the single catch then skips every call after the one that threw.
     */
    private void unregisterReceivers() {
        try {
            getActivity().unregisterReceiver(categoryUpdateReceiver);
            getActivity().unregisterReceiver(hideGuideReceiver);
            getActivity().unregisterReceiver(cityReceiver);
            getActivity().unregisterReceiver(removeCategoryReceiver);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Differs from resetDownloadView only in the icon: this method picks it with
     * getDownloadIconRes, while resetDownloadView always uses R.drawable.hu.
     */
    private void resetDownloadProgress() {
        downloadProgress.setVisibility(View.GONE);
        downloadProgress.setProgress(0);
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setImageResource(getDownloadIconRes());
    }

    private void resetDownloadView() {
        downloadProgress.setVisibility(View.GONE);
        downloadProgress.setProgress(0);
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setImageResource(R.drawable.hu);
    }

    /**
     * True when NetworkManager reports offline and the device also has no network connection.
     */
    private boolean shouldShowPausedIcon() {
        return NetworkManager.getInstance().isOffline()
                && !DeviceUtils.isNetworkConnected(getActivity());
    }

    /**
     * Traced: offline flag set and network connected gives hu; offline flag set and no connection
     * gives ht; offline flag clear gives ht.
     */
    private int getDownloadIconRes() {
        return NetworkManager.getInstance().isOffline() && !shouldShowPausedIcon()
                ? R.drawable.hu : R.drawable.ht;
    }

    /**
     * For Hindi, the bulletin guide runs only after the bulletin has been shown once before; on
     * the first pass only the counter is incremented. For other languages, the notify-news dialog
     * and the offline guide are posted only while the offline guide has not been shown. Each guide
     * waits 1.5 s and is checked again against activity finishing and view visibility.
     */
    private void showStartupGuides() {
        if (LanguageManager.getInstance().isHindi(BelvaLinApp.getInstance())) {
            if (AppConfig.getInstance().isBulletinShownOnce()) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!isActivityFinishing() && guideText.isShown()) {
                            mainPresenter.showBulletinGuide();
                        }
                    }

                }, 1500);
            } else {
                AppConfig.getInstance().incrementBulletinShowTime();
            }
        } else {
            if (!AppConfig.getInstance().hasShownOffline()) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!isActivityFinishing()) {
                            dialogPresenter.createNotifyNewsDialog();
                            if (downloadButton.isShown()) {
                                mainPresenter.showOfflineGuide();
                            }
                        }
                    }
                }, 1500);
            }
        }
    }

    /**
     * isQualified is the inverse of the stored "show" preference. Posting only happens for English
     * or Hindi, with an 8 s delay. When the task runs, the guide appears only if the check-in
     * layout is on screen; both preferences are then updated so the guide is recorded as shown.
     */
    private void showPromotionGuideDelayed() {
        boolean notClosed = PromotionPrefs.isShowPromGuide();
        boolean isQualified = !notClosed;
        boolean shouldShow = PromotionPrefs.isShouldShowPromGuide();
        int delayTime = 3000;
        if(LanguageManager.getInstance().isEnglishOrHindi()) {
            delayTime = 8000;
        }
        if(LanguageManager.getInstance().isEnglishOrHindi()) {
            if(isQualified || shouldShow) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (checkInLayout != null && checkInLayout.isShown()) {
                            mainPresenter.showPromotionGuide(getContentLayout(), checkInLayout);
                            PromotionPrefs.setShowPromGuide(true);
                            PromotionPrefs.setShouldShowPromGuide(false);
                        }
                    }
                }, delayTime);
            }
        }
    }

    /**
     * With no city name, the index of the channel whose key is "local" is returned. Otherwise the
     * channel whose name matches the city, ignoring case, is used. The last match wins and -1
     * means none. For example, city "Pune" with channels [ForU, Pune, Sports] returns 1.
     */
    private int findLocalTabIndex() {
        String position = AutoLocationManager.getInstance().getCityName();
        int result = -1;
        for (int i = 0; i < channels.size(); i++) {
            ChannelItem channel = channels.get(i);
            if (TextUtils.isEmpty(position)) {
                if (channel.key.equalsIgnoreCase("local")) {
                    result = i;
                }
            } else {
                if (channel.name.equalsIgnoreCase(position)) {
                    result = i;
                }
            }
        }
        return result;
    }

    /**
     * Returns early for "local" when the city key is empty. Otherwise a NewsListFragment gets the
     * id as its source, a SubscribeFragment refreshes its media, and any other current fragment is
     * left alone.
     */
    private void refreshCityNews(String cityId) {
        if ("local".equals(cityId) && "".equals(AutoLocationManager.getInstance().getCityKey()))
            return;
        if (pagerAdapter != null) {
            if (pagerAdapter.getCurrentFragment() instanceof NewsListFragment) {
                NewsListFragment fragment = (NewsListFragment) pagerAdapter.getCurrentFragment();
                fragment.setSource(cityId);
            } else if (pagerAdapter.getCurrentFragment() instanceof SubscribeFragment) {
                SubscribeFragment fragment = (SubscribeFragment) pagerAdapter.getCurrentFragment();
                fragment.refreshMedia();
            }
        }
    }

    /**
     * -1 acts as a reset signal. Values above 0 move the ring. A value of 100 or more with at
     * least one downloaded item shows the tips and re-arms the cellular guide. For example, 100
     * with a count of 0 only sets the ring, and 0 changes nothing.
     */
    private void updateDownloadProgress(int progress) {
        if (downloadProgress != null && progress > 0) {
            downloadProgress.setProgress(progress);
        }
        if (progress >= 100 && offlinePresenter.getDownloadCount() > 0) {
            showOfflineDownloadTips();
            cellularGuideShown = false;
        } else if (progress == -1) {
            resetDownloadProgress();
        }
    }

    /**
     * A link that arrives before any pager fragments exist is deferred. showChannels replays
     * it via handlePendingIntent once channels load.
     */
    private void handleIntentLink(Intent intent) {
        // pagerAdapter must already exist, and its item list stays empty until setChannels has
        // run. The same intent goes to both presenters.
        final List<Fragment> fs = pagerAdapter.getItems();
        if (fs.size() > 0) {
            deepLinkPresenter.handleDeepLink(intent, channels, viewPager);
            mainPresenter.handleCateIntent(intent, channels, viewPager);
        } else {
            pendingDeepLink = true;
        }
    }

    /**
     * An empty id is ignored. The locale is updated first so the rebuilt tabs and strings use the
     * new language. After that, the channels, the download state, the check-in view and the
     * startup and promotion guides are all reset or run again.
     */
    private void applyLanguage(String languageId) {
        if (TextUtils.isEmpty(languageId))
            return;
        Resources rs = getResources();
        Configuration conf = rs.getConfiguration();
        conf.locale = new Locale(languageId);
        rs.updateConfiguration(conf, rs.getDisplayMetrics());
        setChannels(ChannelManager.getInstance().getMyChannels());
        mainPresenter.fetchChosenChannel();
        offlinePresenter.resetDownLoad();
        resetDownloadProgress();
        updateDownloadVisibility();
        if (checkInLayout != null) {
            checkInLayout.reset();
        }
        updatePromotionVisibility();
        showPromotionGuideDelayed();
        showStartupGuides();
    }

    /**
     * A null or empty list never counts as a change, so the tabs are never cleared this way.
     * Channels are compared by name at each position only. For example, [A,B] against [A,C] is
     * true at index 1, while a changed key with the same names gives false.
     */
    private boolean hasChannelChanged(List<ChannelItem> updatedChannels) {
        if (updatedChannels == null || updatedChannels.size() == 0)
            return false;
        if (channels.size() != updatedChannels.size())
            return true;
        for (int i = 0; i < updatedChannels.size(); i++) {
            if (!channels.get(i).name.equals(updatedChannels.get(i).name))
                return true;
        }
        return false;
    }

    /**
     * The flag is cleared after the replay even if handleIntentLink deferred again, so a deferred
     * link is replayed at most once.
     */
    private void handlePendingIntent(Intent intent) {
        if (pendingDeepLink) {
            handleIntentLink(intent);
            pendingDeepLink = false;
        }
    }

    /**
     * Rebuilding is skipped while the activity is finishing.
     */
    private void refreshChannelsIfChanged(List<ChannelItem> updatedChannels) {
        if (hasChannelChanged(updatedChannels) && !isActivityFinishing()) {
            setChannels(updatedChannels);
        }
    }

    /**
     * The adapter and the tab strip are attached again after the list changes, so the pages and
     * tab titles are rebuilt. The pager always lands on tab 0, so callers that want another tab
     * must select it afterwards, as applyCity and IntPair case 3 do. The result is saved back to
     * ChannelManager.
     */
    private void setChannels(List<ChannelItem> launchChannels) {
        ChannelPresenter.applyLocalLocation(launchChannels);
        channels.clear();
        channels.addAll(launchChannels);
        pagerAdapter.setItems(channels);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        ChannelManager.getInstance().setMyChannels(channels);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ck;
    }

    /**
     * View lookups are lazy. The guide text is shown only when dynamic config enables 24-hour news
     * for the current language, and the entry stays hidden until showHotNews reveals it. The click
     * listener is replaced on each call. The fetch and refresh loop start only when the feature is
     * enabled.
     */
    private void updateGuideView() {
        if (guideText == null) {
            guideText = (TextView) findView(R.id.ob);
        }
        guideText.setText(getString(R.string.b3));
        if (hotNewsEntry == null) {
            hotNewsEntry = findView(R.id.oc);
        }
        String langId = LanguageManager.getInstance().getLanguageId(getContext());
        guideText.setVisibility(DynamicConfig.getInstance().isNewsIn24h(langId) ? View.VISIBLE : View.GONE);
        hotNewsEntry.setVisibility(View.GONE);
        guideText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logHotNews24();
                openHotNews();
            }
        });
        if (DynamicConfig.getInstance().isNewsIn24h(langId) && hotNewsPresenter != null) {
            hotNewsPresenter.fetchHotNewsOnline();
            scheduleHotNewsRefresh();
        }
    }

    /**
     * nextInt(300000) returns 0 to 299999, so the delay falls between 1,800,000 and 2,099,999 ms.
     */
    private void scheduleHotNewsRefresh() {
        if (handler != null) {
            // every 30 minutes plus up to 5 minutes of random spread
            handler.postDelayed(refreshHotNewsTask,
                    1800000 + random.nextInt(300000));
        }
    }

    /**
     * Hides the entry before opening the hot-news screen.
     */
    private void openHotNews() {
        if (hotNewsEntry.getVisibility() == View.VISIBLE) {
            hotNewsEntry.setVisibility(View.GONE);
        }
        startActivity(new Intent(getActivity(), HotNewsActivity.class));
    }

    /**
     * Fragment.getChildFragmentManager exists only from API 17. Below that level, the pages go
     * into this fragment's own manager.
     */
    private FragmentManager getPagerFragmentManager() {
        return Build.VERSION.SDK_INT < 17 ? getFragmentManager()
                : getChildFragmentManager();
    }

    /**
     * The pager's listener only hides the keyboard. Channel selection is handled by the listener
     * set on the tab strip. The adapter is created here but is only attached to the pager in
     * setChannels.
     */
    private void initViewPager() {
        viewPager = (HackyViewPager) findView(R.id.lu);
        tabStrip = (PagerSlidingTabStrip) findView(R.id.fg);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                hideKeyboard();
            }
        });
        tabStrip.setTextProvider(new com.astuetz.a_2() {
            @Override
            public int b() {
                return getResources().getColor(android.R.color.black);
            }

            @Override
            public int c() {
                return getResources().getColor(R.color.dp);
            }

            @Override
            public int a() {
                return getResources().getColor(R.color.dp);
            }

            // When the selected channel id is non-empty, it is passed to refreshCityNews.
            @Override
            public void a(int position) {
                String cityId = ChannelManager.getInstance().getSelectedChannelId();
                if (!TextUtils.isEmpty(cityId)) {
                    refreshCityNews(cityId);
                }
            }

        });
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // This runs before isYoutubesChannel, which reads the selected channel id.
                ChannelManager.getInstance().selectChannel(position);
                if (!isYoutubesChannel()) {
                    restartStatsTracking();
                }
                EventBus.getDefault().post(new IntBox(0));
                if (CollectionUtils.isNotEmpty(channels) && checkInLayout != null) {
                    // position indexes `channels` directly. For example, selecting a tab whose key
                    // is "youtubes" stops and hides the check-in view, while other tabs show it
                    // only when the promotion is usable.
                    String nextKey = channels.get(position).key;
                    youtubesSelected = nextKey.equalsIgnoreCase("youtubes");
                    if (youtubesSelected || !PromotionPrefs.isPromotionUsable()) {
                        checkInLayout.setStopped(true);
                        checkInLayout.setVisibility(View.GONE);
                        refreshCheckIn();
                    } else {
                        checkInLayout.setStopped(false);
                        checkInLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        pagerAdapter = new MainPagerAdapter(getPagerFragmentManager());
    }

    /**
     * equalsIgnoreCase returns false for a null id, so having no selection counts as not
     * "youtubes".
     */
    private boolean isYoutubesChannel() {
        return "youtubes".equalsIgnoreCase(ChannelManager
                .getInstance().getSelectedChannelId());
    }

    /**
     * Clicking the progress ring cancels the running download and puts the button back.
     */
    private void initDownloadViews() {
        downloadProgress = (CircleProgress) findView(R.id.oe);
        //cancel download on progress view clicked
        downloadProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offlinePresenter.cancelDownload();
                resetDownloadProgress();
            }
        });

        downloadButton = (ImageView) findView(R.id.of);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDownloadButtonClicked();
            }
        });
        downloadButton.setImageResource(getDownloadIconRes());
        updateDownloadVisibility();
    }

    /**
     * The button is hidden only when the current language is an "other" language and dynamic
     * config hides offline download; in every other case it is visible.
     */
    private void updateDownloadVisibility() {
        downloadProgress.setVisibility(View.GONE);
        downloadProgress.setProgress(0);
        downloadButton.setVisibility(!isOfflineAvailable() ? View.VISIBLE
                : View.GONE);
    }

    private boolean isOfflineAvailable() {
        return LanguageManager.getInstance().isOtherLanguage(getActivity())
                && DynamicConfig.getInstance().isHiddenOffline();
    }

    /**
     * Registers only three receivers. categoryUpdateReceiver is registered in onResume.
     */
    private void registerReceivers() {
        getActivity().registerReceiver(hideGuideReceiver, new IntentFilter("com.belvalin.hide.guide"));
        getActivity().registerReceiver(cityReceiver, new IntentFilter("com.belvalin.city"));
        getActivity().registerReceiver(removeCategoryReceiver, new IntentFilter("com.belvalin.remove.cate.item"));
    }

    /**
     * appInfo is always stored, so hideGuideReceiver can show the dialog later. It is shown at
     * once only when AppConfig reports the app as launched and the activity is not finishing.
     */
    @Override
    public void showUpdatePopup(AppInfo data) {
        this.appInfo = data;
        if (AppConfig.getInstance().isLaunched() && !isActivityFinishing()) {
            showAppUpdateDialog();
        }
    }

    @Override
    public void onRatingConfirmed() {
        startActivity(new Intent(getActivity(), FeedbackActivity.class));
    }

    @Override
    public void showLoading() {
        // The progress ring takes the place of the button while loading.
        downloadProgress.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        downloadButton.setImageResource(R.drawable.ht);
    }

    /**
     * The current fragment is read right after switching to tab 0 and cast to ForUNewsFragment, so
     * the first tab must hold that type or the cast throws. Its item is removed after 50 ms.
     */
    @Override
    public void showOfflineView() {
        scrollToTopPending = true;
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
        }
        final ForUNewsFragment forUFragment = (ForUNewsFragment) pagerAdapter.getCurrentFragment();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (forUFragment != null) {
                    forUFragment.removeForUItem();
                    scrollToTopPending = false;
                }

            }

        }, 50);
    }

    @Override
    public ViewGroup getContentLayout() {
        // The window's decor view is used as the root for promotion guides.
        return (ViewGroup) getActivity().getWindow().getDecorView();
    }

    @Override
    public void showChannels(List<ChannelItem> data) {
        // The activity's current intent is passed on, so a link deferred at launch is replayed
        // once tabs exist.
        refreshChannelsIfChanged(data);
        handlePendingIntent(getActivity().getIntent());
    }

    @Override
    protected void initViews() {
        // The header is prepared first because getGuideContainer returns it. initViewPager must
        // run before loadChannels, since setChannels uses the adapter, the pager and the tab
        // strip.
        adjustHeaderHeight();
        initPresenters();
        FlurryManager.getInstance().initFlurry(getActivity().getApplicationContext());
        initViewPager();
        loadChannels();
        registerReceivers();
        findView(R.id.lt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        EditCateActivity.class);
                startActivity(intent);
            }
        });

        // Created with the root view and this fragment's manager. onResume, onStop and Label
        // events later drive it.
        statsTracker = new MiniVideoController(rootView, getFragmentManager());
        initDownloadViews();
        checkInLayout = (CheckInLayout) findView(R.id.lv);
        checkInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromotionAnalytics.logPromEvent("click_checkin_view");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PromotionPresenter.enterCheckInPage();
                    }
                }, GuideManager.isGuideAllowed() ? 200 : 0);
                EventBus.getDefault().post(checkInLayout);
            }
        });
        updateGuideView();
    }

    @Override
    protected void initData() {
        // Registration enables the onEventMainThread handlers below until releaseResources
        // unregisters them.
        EventBus.getDefault().register(this);
        dialogPresenter.increaseAppStartCount();
        // Passing true starts a timed Flurry event.
        FlurryAgent.logEvent("app_use_time", true);
        dialogPresenter.shouldShowShareOrRatingDialog();
        deepLinkPresenter.attach(getActivity(), this);
        handleIntentLink(getActivity().getIntent());
        showStartupGuides();
        showPromotionGuideDelayed();
        mainPresenter.checkHasNewAppVersion();
        NewsPreloader.start();
        AnalyticsLogger.logEventIfEnabled("Init_mainF_create");
    }

    /**
     * Delegates to BaseFragment's activity-finishing check.
     */
    @Override
    public boolean isFinishing() {
        return isActivityFinishing();
    }

    @Override
    public void showHotNews(List data, boolean isCache) {
        // Reveals the entry only when the first item's expireTime differs from the timestamp in
        // NewsConfig. An empty or null list leaves it as it is.
        if (CollectionUtils.isNotEmpty(data)) {
            if (NewsConfig.getInstance().getTimestamp() != ((NewsItem) data.get(0)).expireTime) {
                hotNewsEntry.setVisibility(View.VISIBLE);
            }
        }
    }

    public void refreshCheckIn() {
        // Posts the check-in layout on EventBus only when GuideManager allows guides.
        if (checkInLayout != null && GuideManager.isGuideAllowed()) {
            EventBus.getDefault().post(checkInLayout);
        }
    }

    public void refreshCurrentFragment() {
        Fragment fragment = pagerAdapter.getCurrentFragment();
        // A local fragment with no city key is not refreshed; IntBox(0) is posted instead. Any
        // BaseNewsListFragment is refreshed, and other fragment types are left alone.
        if (fragment instanceof LocalNewsFragment
                && TextUtils.isEmpty(AutoLocationManager.getInstance()
                .getCityKey())) {
            EventBus.getDefault().post(new IntBox(0));
        } else if (fragment instanceof BaseNewsListFragment) {
            BaseNewsListFragment listFragment = (BaseNewsListFragment) fragment;
            listFragment.startRefresh();
        }
    }

    public void showCellularGuide() {
        // The guide is anchored with getDownloadAnchor after a 5 s delay. Further calls do nothing
        // until updateDownloadProgress clears the flag.
        if (!cellularGuideShown) {
            cellularGuideShown = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainPresenter.showOfflineGuideAtCellularNet(
                            getGuideContainer(), getDownloadAnchor());
                }
            }, 5000);
        }
    }

    public void showAppUpdateDialog() {
        // Nothing is shown while the activity is not resumed, in test mode, or while a dialog is
        // already showing. When the downloaded APK matches appInfo, the message uses the app name,
        // or the string alone if the name is null. Otherwise the package name goes into the title.
        // On confirm, an existing downloaded APK is installed; otherwise the presenter starts the
        // update.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity().isFinishing())
                    return;
                if (MainPresenter.isActivityResume() && !BelvaLinApp.isTestMode()) {
                    if (updateDialog == null || !updateDialog.isShowing()) {
                        updateDialog = new ConfirmDialog(getActivity());
                        if (AppUpdateManager.getInstance().isDownloadedApkUpToDate(appInfo)) {
                            String message = appInfo.appName == null ? "" : appInfo.appName + " ";
                            message += BelvaLinApp.getInstance().getString(R.string.at);
                            updateDialog.setMessage(message);
                        } else {
                            String title = getString(R.string.ef) + appInfo.packageName;
                            updateDialog.setTitle(title);
                            updateDialog.setMessage(appInfo.appName);
                        }
                        updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // A dismiss without a registered listener is logged as a
                                // non-button cancel before the references are cleared.
                                if (updateDialog != null && !updateDialog.isListenerSet()) {
                                    AnalyticsEvents.logUpdateCancel(appInfo.packageName, false);
                                }
                                updateDialog = null;
                                dialogShowing = false;
                            }
                        });
                        updateDialog.setNegativeListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsEvents.logUpdateCancel(appInfo.packageName, true);
                            }
                        });
                        updateDialog.setPositiveListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (AppUpdateManager.getInstance().hasDownloadedApk(appInfo)) {
                                    AppUpdateManager.getInstance().installDownloadedApk();
                                } else {
                                    mainPresenter.updateApplication(appInfo);
                                    AnalyticsEvents.logUpdateConfirm(appInfo.packageName, "popup");
                                }
                            }

                        }).show();
                        AnalyticsEvents.logUpdateShow(appInfo.packageName, "popup");
                    }
                }
            }
        }, 500);
        // Set as soon as the dialog is scheduled, before the 500 ms task runs.
        dialogShowing = true;
    }

    /**
     * The header is set to 80% of the theme's action-bar height, or 0 if the attribute does not
     * resolve. For example, 168 px times 0.8 gives 134.4, which is truncated to 134.
     */
    protected void adjustHeaderHeight() {
        headerLayout = (RelativeLayout) findView(R.id.ls);
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) (headerLayout.getLayoutParams());
        TypedValue typedValue = new TypedValue();
        int actionBarHeight = 0;
        if (getActivity().getTheme().resolveAttribute(
                android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(
                    typedValue.data, getResources().getDisplayMetrics());
        }
        llp.height = (int) (actionBarHeight * 0.8f);
        llp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        headerLayout.setLayoutParams(llp);
    }

    /**
     * Case 1 rebuilds the tabs if they changed, case 2 selects tab `second`, and case 3 does both.
     * Case 3 rebuilds first because setChannels resets the pager to tab 0.
     */
    public void onEventMainThread(IntPair event) {
        switch (event.first) {
            case 1:
                refreshChannelsIfChanged(ChannelManager.getInstance()
                        .getMyChannels());
                break;
            case 2:
                viewPager.setCurrentItem(event.second);
                break;
            case 3:
                refreshChannelsIfChanged(ChannelManager.getInstance()
                        .getMyChannels());
                viewPager.setCurrentItem(event.second);
                break;
        }

    }

    /**
     * Kind 1 carries a language id in `text`. youtubesSelected is cleared before the final
     * updatePromotionVisibility, so that call can start the check-in animation. Kind 2 cancels and
     * resets the download.
     */
    public void onEventMainThread(Action event) {
        switch (event.kind) {
            case 1:
                applyLanguage(event.text);
                resetHotNewsEntry();
                this.youtubesSelected = false;
                updatePromotionVisibility();
                break;
            case 2:
                offlinePresenter.cancelDownloadAndReset();
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(NavigationState event) {
        // Request code 4 jumps to the local tab when one exists.
        if (event.requestCode == 4) {
            int localTabIndex = findLocalTabIndex();
            if (localTabIndex != -1) {
                viewPager.setCurrentItem(localTabIndex);
            }
        }
    }

    /**
     * Hides the hot-news entry if it is visible.
     */
    public void onEventMainThread(EmptyMarker event) {
        if (hotNewsEntry != null && hotNewsEntry.getVisibility() == View.VISIBLE) {
            hotNewsEntry.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(ItemList event) {
        // Case 1 swaps the icon and case 3 submits the event's items with the "dialog" source.
        // Case 2 refreshes the first tab, and marks it seen only when the previous tab was 0 or 1.
        switch (event.total) {
            case 1:
                downloadButton.setImageResource(R.drawable.ht);
                break;
            case 3:
                offlinePresenter.submitDownloadNews(event.items, "dialog");
                break;
            case 2:
                int last = viewPager.getCurrentItem();
                viewPager.setCurrentItem(0);
                // This cast has the same first-tab assumption as showOfflineView.
                ForUNewsFragment fra = (ForUNewsFragment) pagerAdapter.getCurrentFragment();
                fra.startRefresh();
                if (last == 0 || last == 1) {
                    fra.markSeen();
                }
                break;
        }
    }

    public void onEventMainThread(ActionMessage event) {
        // Types 4 and 5 both re-check the check-in view.
        switch (event.type) {
            case 4:
            case 5:
                updatePromotionVisibility();
                break;
        }
    }

    public void onEventMainThread(Label event) {
        // Codes 1 and 2 schedule or hide the stats tracker. Code 4 hides and stops the check-in
        // view because the "youtubes" tab is in use. Code 5 restarts it and shows it only when the
        // promotion is usable.
        switch (event.code) {
            case 1:
                statsTracker.scheduleShow();
                break;
            case 2:
                restartStatsTracking();
                break;
            case 4:
                this.youtubesSelected = true;
                checkInLayout.reset();
                checkInLayout.setStopped(true);
                checkInLayout.setVisibility(View.GONE);
                refreshCheckIn();
                break;
            case 5:
                this.youtubesSelected = false;
                checkInLayout.setStopped(false);
                if (PromotionPrefs.isPromotionUsable()) {
                    checkInLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(StringHolder event) {
        // A separate presenter is attached with a null view and handles a VIEW intent built in
        // memory. The intent carries the event's URL as "target_url" inside an "al_applink_data"
        // bundle.
        DeepLinkPresenter presenter = new DeepLinkPresenter();
        presenter.attach(getActivity(), null);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Bundle extras = new Bundle();
        extras.putString("target_url", event.value);
        intent.putExtra("al_applink_data", extras);
        presenter.handleIntent(intent, channels, this.viewPager);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is hidden, pending list callbacks are flushed and video players are
        // released.
        if(hidden) {
            PendingCallbacks.flushCallbacks();
            YouTubeVideoManager.releaseAll();
        }
    }

    public void handleNewIntent(Intent intent) {
        // An offline-news tip only selects the first tab and skips link handling. A notification
        // tap also refreshes quick-read before the link is handled.
        if (intent.getBooleanExtra("offline_news_tip", false)) {
            viewPager.setCurrentItem(0);
        } else {
            if (intent.getBooleanExtra("from_notify", false)) {
                QuickReadManager.getInstance().refresh("click_refresh");
            }
            handleIntentLink(intent);
        }
    }

    @Override
    public void onDestroyView() {
        // Resources are released before super.onDestroyView while the activity and views are still
        // reachable.
        releaseResources();
        WebViewPool.releaseAll();
        checkInLayout.reset();
        super.onDestroyView();
        AnalyticsLogger.logEventIfEnabled("Init_mainF_destroy");
    }

    @Override
    public void onResume() {
        super.onResume();
        mainPresenter.onResume();
        getActivity().registerReceiver(categoryUpdateReceiver, new IntentFilter("news.category.update"));
        // Reloads from the database when either the stored list or the local list is empty.
        if (ChannelManager.getInstance().getMyChannels().size() == 0 || channels.size() == 0) {
            mainPresenter.loadCategoriesFromDb();
        }
        UsageTimer.getInstance().start();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WebViewPool.prepareViews();
            }
        }, 50);
        // Paired with statsTracker.pause in onStop.
        statsTracker.resume();
        updatePromotionVisibility();
        if (AppConfig.getInstance().isNewAppInstalled()) {
            AppUpdateManager.getInstance().clearDownloadState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The presenter's stop hook runs on pause, not on stop.
        mainPresenter.onStop();
    }

    @Override
    public void onStop() {
        super.onStop();
        statsTracker.pause();
    }

    @Override
    public ViewGroup getGuideContainer() {
        // Returns null until adjustHeaderHeight has run in initViews.
        return headerLayout;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // This may be called before initViews, so the check-in layout is checked for null
            // first.
            if (checkInLayout != null) {
                updatePromotionVisibility();
            }
        }
    }
}
