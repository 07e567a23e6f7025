/*
 * Shows a full-screen news card over the keyguard, with a wallpaper background, a ticking clock
 * and a pulsing fade view. The activity closes when the card is tapped or after a long swipe. The
 * launching intent carries the news item and a HOT flag. handleIntent inflates the card from a
 * view stub and records the item in a static field, so that onResume reports each new item's
 * display once. The wallpaper file is loaded at creation. If that load has not yet succeeded, it
 * is loaded again when the bound service replies, and that reply reaches onEventMainThread through
 * a Messenger, a Handler and EventBus. The clock and the fade animation run only between an
 * onResume with the screen on and the next onPause.
 */
package com.belvalin.push.lockscreen;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.cache.NewsPreloader;
import com.belvalin.event2.AppEvents;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.hot.presenter.HotNewsPresenter;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.VideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.WebVideoDetailActivity;
import com.belvalin.mvp.ui.setting.SettingActivity;
import com.belvalin.services.WallPaperService;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.Logger;
import com.belvalin.widgets.swipe.AllSwipeLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.io.File;

public class LockScreenActivity extends Activity {

    /**
     * Id of the last item reported as shown. It is static, so it survives new activity instances
     * and the same item is not reported twice in a row. It stays empty until the first report.
     */
    private static String lastShownNewsId = "";

    /**
     * Both cards are created lazily from view stubs. When an item of one kind arrives, the card of
     * the other kind is hidden, so at most one is visible.
     */
    private NewsCardHolder hotNewsCard;
    private NewsCardHolder quickNewsCard;

    /**
     * Clock of the current resume cycle, which runs on its own thread and is stopped in onPause.
     */
    private LockScreenClock clockTask;
    private ValueAnimator fadeAnimator;
    private PowerManager powerManager;
    private HotNewsPresenter hotNewsPresenter;

    /**
     * Read from the HOT intent extra. When true, opening the item also marks it as read through
     * the presenter.
     */
    private boolean hotNews = false;

    private ImageView wallPaperView;
    private TextView monthView;
    private TextView dayView;
    private TextView hourView;
    private TextView minuteView;
    private View fadeView;

    /**
     * Touch-down position, compared with the touch-up position in dispatchTouchEvent to detect a
     * closing swipe.
     */
    private float touchDownX;
    private float touchDownY;

    /**
     * Item bound to the most recently inflated card. It is static, so it outlives this instance,
     * and onResume reads it for the shown report.
     */
    private static NewsItem currentNews = null;

    @Override protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Logger.logError("##lock", "onCreate");

        // The window flags are set first, so the content appears full screen above the keyguard.
        setupWindowFlags();
        setContentView(R.layout.ex);

        bindViews();
        // The card comes from a view stub in the layout, so it can only be inflated after
        // setContentView.
        handleIntent(getIntent());
        setupSwipeLayout();

        hotNewsPresenter = new HotNewsPresenter();

        // Registers onEventMainThread to receive the service's forwarded reply. The registration
        // is undone in onDestroy.
        EventBus.getDefault().register(this);

        // BIND_AUTO_CREATE creates the service if needed. Once it is connected, the activity asks
        // it for the wallpaper.
        bindService(new Intent(this, WallPaperService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Receives the service's replies on the main thread. Being static, it holds no reference to
     * the activity, so it forwards the replies through EventBus instead.
     */
    private MessageHandler handler = new MessageHandler();
    private Messenger replyMessenger = new Messenger(handler);
    /**
     * Set when the service connects and used only to send the wallpaper request.
     */
    private Messenger serviceMessenger;

    /**
     * Set once a wallpaper bitmap has been applied, so the service's later reply does not load the
     * wallpaper a second time.
     */
    private boolean wallPaperLoaded = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            Logger.logError("", "### onServiceConnected : " + this);
            serviceMessenger = new Messenger(iBinder);

            // Request code 1 is sent with replyTo set, so the service can answer through
            // replyMessenger. An answer with what 2 is the one the handler forwards.
            Message msg = Message.obtain(null, 1);
            msg.replyTo = replyMessenger;

            try {
                serviceMessenger.send(msg);
                Logger.logError("", "### send take wall paper command");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    @Override protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        Logger.logError("##lock", "onDestroy");

        wallPaperView.setImageBitmap(null);

        stopFadeAnimation();

        // Drops any service reply still queued, so none is forwarded after teardown.
        handler.removeCallbacksAndMessages(null);

        unbindService(serviceConnection);
    }

    /**
     * EventBus calls this on the main thread with the Message forwarded by MessageHandler. If no
     * wallpaper has been applied yet, it reloads the file. If that load fails, it falls back to
     * the bitmap that WallPaperService.loadWallpaper returns. In every case the service is then
     * stopped.
     */
    public void onEventMainThread(Message msg) {
        Logger.logInfo("", "### SAVE_WALL_PAPER_DONE , 加载锁屏图 1 : " + wallPaperLoaded);

        if (!wallPaperLoaded) {
            Logger.logInfo("", "### SAVE_WALL_PAPER_DONE , 加载锁屏图 2 : ");
            loadWallPaper(new SimpleImageLoadingListener() {
                @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    wallPaperLoaded = true;
                    wallPaperView.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    wallPaperView.setImageBitmap(WallPaperService.loadWallpaper(getApplicationContext()));
                    wallPaperLoaded = true;
                }
            });
        }

        // stop service
        stopService(new Intent(getApplicationContext(), WallPaperService.class));
    }

    private static class MessageHandler extends Handler {

        @Override public void handleMessage(Message msg) {
            // Only what 2 is forwarded, and other codes are ignored.
            if (2 == msg.what) {
                EventBus.getDefault().post(msg);
            }
        }
    }

    /**
     * Attaches a swipe layout that tracks the bottom edge. The edge size is set to the full screen
     * height, so the tracked zone covers the whole screen.
     */
    private void setupSwipeLayout() {
        AllSwipeLayout swipeLayout = new AllSwipeLayout(this);
        swipeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        swipeLayout.attachTo(this);
        swipeLayout.setEdgeTrackingEnabled(AllSwipeLayout.EDGE_BOTTOM);
        swipeLayout.setEdgeSize(getResources().getDisplayMetrics().heightPixels);
    }

    /**
     * Called from onCreate and onNewIntent, so a relaunch delivered to this instance reuses its
     * cards. A missing item leaves the current card unchanged.
     */
    private void handleIntent(Intent intent) {
        hotNews = intent.getBooleanExtra("HOT", false);

        NewsItem newsItem = (NewsItem) intent.getParcelableExtra("news");

        if (newsItem != null) {
            // The card of the other kind is hidden before this one is shown.
            if (isQuickNews(newsItem)) {
                if (hotNewsCard != null) {
                    hotNewsCard.hide();
                }

                quickNewsCard = inflateNewsCard(quickNewsCard, R.id.qu, R.drawable.w, newsItem);
            } else {
                if (quickNewsCard != null) {
                    quickNewsCard.hide();
                }

                hotNewsCard = inflateNewsCard(hotNewsCard, R.id.qt, R.drawable.x, newsItem);
            }
        }
    }

    /**
     * Inflates the stub on first use, then binds, shows and wires the card on every call. If no
     * holder is passed and the stub is not found, it returns null and nothing is shown. The click
     * listeners are set again on each call, so they capture the latest item.
     */
    private NewsCardHolder inflateNewsCard(NewsCardHolder holder, final int resId, final int drawableId, final NewsItem news) {

        if (holder == null) {
            ViewStub viewStub = (ViewStub) findViewById(resId);

            if (viewStub != null) {
                View card = viewStub.inflate();

                // The wide card gets the screen width minus 20dp, with half that as its height.
                // For example, a 1080 px screen at 3x density gives 1080 - 60 = 1020 px wide and
                // 510 px high.
                if (resId == R.id.qu) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) card.getLayoutParams();
                    layoutParams.width = getResources().getDisplayMetrics().widthPixels - DeviceUtils.dpToPx(this, 20.0F);
                    layoutParams.height = layoutParams.width / 2;
                }

                holder = new NewsCardHolder(card);
            }
        }

        if (holder != null) {
            holder.bind(news, drawableId);
            holder.show();

            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    openNews(news);
                }
            });

            holder.getSourceView().setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    openSettings();
                }
            });

            // Recorded for the shown report in onResume.
            currentNews = news;
        }

        return holder;
    }

    /**
     * Calls finish() at once and starts the settings screen 350 ms later, through a runnable
     * posted to the wallpaper view.
     */
    private void openSettings() {
        AnalyticsEvents.logEvent("lock_scr_news_setting");

        wallPaperView.postDelayed(new Runnable() {
            @Override public void run() {
                Intent intent = new Intent(LockScreenActivity.this, SettingActivity.class);
                intent.putExtra("ignore_status", true);
                startActivity(intent);
            }
        }, 350);

        finish();
    }

    private boolean isQuickNews(NewsItem newsItem) {
        return false;
    }

    /**
     * Reports only items with a non-empty id. A report logs one analytics event and queues a show
     * event with the preloader.
     */
    private void reportNewsShown(NewsItem newsItem) {
        if (newsItem != null && !TextUtils.isEmpty(newsItem.id)) {
            AnalyticsEvents.logEvent("lock_scr_news_show");
            NewsPreloader.getInstance().addNow(AppEvents.newsLockScreen(newsItem.id, "show"));
        }
    }

    /**
     * A new clock is built for each resume, because stop clears the old clock's activity reference
     * and that clock cannot be reused.
     */
    private void startClock() {
        clockTask = new LockScreenClock(this);
        new Thread(clockTask).start();
    }

    /**
     * Follows the same delayed pattern as openSettings. For hot items, the read flag is set and
     * saved through the presenter after the detail page is started.
     */
    private void openNews(final NewsItem newsItem) {
        wallPaperView.postDelayed(new Runnable() {
            @Override public void run() {
                startActivity(buildNewsIntent(newsItem));

                if (hotNews && hotNewsPresenter != null) {
                    newsItem.selected = true;
                    hotNewsPresenter.updateReadStatus(newsItem);
                }
            }
        }, 350);
        finish();
    }

    /**
     * A video opens in VideoDetailActivity when the YouTube app is installed and in the web player
     * otherwise. Any other item opens the article screen. The data URI holds the current time in
     * milliseconds, so each intent has its own data.
     */
    private Intent buildNewsIntent(NewsItem newsItem) {
        Intent intent = new Intent();
        if (newsItem.isVideo()) {
            if (DeviceUtils.isYoutubeInstalled(BelvaLinApp.getInstance())) {
                intent.setClass(this, VideoDetailActivity.class);
            } else {
                intent.setClass(this, WebVideoDetailActivity.class);
            }
        } else {
            intent.setClass(this, NewsDetailActivity.class);
        }
        intent.putExtra("news", newsItem);
        intent.putExtra("lock_screen_news", true);
        intent.putExtra("ignore_status", true);
        intent.putExtra("news_source", "lock_screen");
        intent.setData(Uri.parse("lockscreen://news/" + System.currentTimeMillis()));

        return intent;
    }

    private void stopClock() {
        if (clockTask != null) {
            clockTask.stop();
        }
    }

    /**
     * Replaces the shown card when a new item is delivered to the running instance.
     */
    @Override protected void onNewIntent(Intent intent) {
        Logger.logError("##lock", "onNewIntent");
        handleIntent(intent);
    }

    @Override protected void onPause() {
        super.onPause();

        Logger.logError("##lock", "onPause");

        stopFadeAnimation();

        stopClock();
    }

    @Override protected void onResume() {
        super.onResume();

        // The activity can resume while the screen is dark. The animation, the clock and the shown
        // report start only when the screen is on.
        if (isScreenOn()) {
            startFadeAnimation();

            Logger.logError("##lock", "onResume");

            startClock();

            if (currentNews != null) {
                // For example, if the last id is "a" and the current one is "a", nothing happens.
                // If the current one is "b", it is reported and "b" is stored.
                if (TextUtils.isEmpty(lastShownNewsId) || !lastShownNewsId.equals(currentNews.id)) {
                    lastShownNewsId = currentNews.id;
                    reportNewsShown(currentNews);
                }
            }
        }
    }

    /**
     * Looks up the power service on first use and keeps it.
     */
    private boolean isScreenOn() {
        if (powerManager == null) {
            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        }

        return powerManager.isScreenOn();
    }

    /**
     * Returns true for every key, marking each key-down as handled here instead of passing it to
     * the default Activity handling.
     */
    @Override public boolean onKeyDown(int i, KeyEvent keyEvent) {
        return true;
    }

    /**
     * Full screen plus FLAG_SHOW_WHEN_LOCKED lets the window appear above the keyguard.
     */
    private void setupWindowFlags() {
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    private void bindViews() {
        wallPaperView = (ImageView) findViewById(R.id.qs);
        monthView = (TextView) findViewById(R.id.qn);
        dayView = (TextView) findViewById(R.id.qp);
        hourView = (TextView) findViewById(R.id.qq);
        minuteView = (TextView) findViewById(R.id.qr);
        fadeView = findViewById(R.id.qv);

        // In onCreate the view is not measured yet, so loadWallPaper targets the screen size.
        loadWallPaper(new SimpleImageLoadingListener() {
            @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                wallPaperLoaded = true;
                wallPaperView.setImageBitmap(loadedImage);
            }
        });
    }

    /**
     * Loads the wallpaper file decoded to the view's measured size. If either side is 0, the view
     * is not yet measured and the screen size is used instead.
     */
    private void loadWallPaper(SimpleImageLoadingListener listener) {
        String wallPaperMemoryCacheKey = getWallPaperUri(getApplicationContext());
        int width = wallPaperView.getMeasuredWidth();
        int height = wallPaperView.getMeasuredHeight();
        if (width == 0 || height == 0) {
            width = getResources().getDisplayMetrics().widthPixels;
            height = getResources().getDisplayMetrics().heightPixels;
        }
        ImageSize targetSize = new ImageSize(width, height);

        ImageLoader.getInstance().loadImage(wallPaperMemoryCacheKey, targetSize, buildDisplayOptions(), listener);

        Logger.logInfo("", "### load wall paper from cache : " + wallPaperMemoryCacheKey);
    }

    /**
     * With memory and disk caching off, each load reads the current file again rather than a
     * cached copy. RGB_565 uses 2 bytes per pixel instead of 4.
     */
    private static DisplayImageOptions buildDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    private static String getWallPaperUri(Context context) {
        String wallPaperUri = WallPaperService.getWallpaperPath(context) + File.separator
                + "wallpaper.png";

        return "file://" + wallPaperUri;
    }

    /**
     * LockScreenClock calls this on the UI thread with two-digit strings.
     */
    public void setTime(String month, String day, String hour, String minute) {
        monthView.setText(month);
        dayView.setText(day);
        hourView.setText(hour);
        minuteView.setText(minute);
    }

    /**
     * Cancels and drops the animator, so the next startFadeAnimation builds a new one.
     */
    private void stopFadeAnimation() {
        if (fadeAnimator != null) {
            //noinspection ResourceType
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
    }

    /**
     * Pulses the fade view's alpha from 0 to 1 and back, 2.5 s each way, until it is cancelled. An
     * animator still held is reused.
     */
    private void startFadeAnimation() {
        if (fadeAnimator == null) {
            fadeAnimator = ObjectAnimator.ofFloat(fadeView, View.ALPHA, 0F, 1F);
        }

        //noinspection ResourceType
        fadeAnimator.setDuration(2500);
        //noinspection ResourceType
        fadeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        //noinspection ResourceType
        fadeAnimator.setRepeatMode(ValueAnimator.REVERSE);

        //noinspection ResourceType
        fadeAnimator.start();
    }

    // Closes the lock screen after a long horizontal swipe or a long downward swipe
    @Override public boolean dispatchTouchEvent(MotionEvent event) {
        // The thresholds are raw pixels: 350 on either axis. A horizontal stroke closes the screen
        // in either direction, but a vertical one closes it only when moving down. For example,
        // down at (100, 200) and up at (150, 600) gives offsetX 50 and offsetY 400, moving down,
        // so it finishes. The same stroke upward does not.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;

            case MotionEvent.ACTION_UP:
                float offsetX = Math.abs(event.getX() - touchDownX);
                float offsetY = Math.abs(event.getY() - touchDownY);

                if (offsetX > 350) {
                    finish();
                } else if (offsetY > 350) {
                    if (event.getY() > touchDownY) {
                        finish();
                    }
                }

                break;

            default:
                break;
        }

        // The event is passed on in every case, so card clicks and the swipe layout still receive
        // it.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Each finish() call here ends with a plain fade-out instead of the default closing animation.
     */
    @Override public void finish() {
        super.finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }
}
