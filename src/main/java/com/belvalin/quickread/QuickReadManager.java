/*
 * Drives an ongoing notification that shows one news headline at a time and refreshes it on
 * demand. createNotification builds the RemoteViews and schedules the first refresh. refresh
 * switches the views to a loading state and asks QuickReadPresenter for online news or
 * QuickReadPresenter2 for stored offline news; showNews then writes the chosen item into the views
 * and re-posts the notification. A timer on delayHandler retries, or falls back to the latest
 * news, when nothing is shown in time, and a timer on mainHandler may also push a regular news
 * notification. The state shared by these steps is the singleton's remoteViews, currentNews,
 * newsLoaded and retries; once destroy clears remoteViews, every update path returns without
 * effect.
 */
package com.belvalin.quickread;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.AppInfo;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.push.PushNewsItem;
import com.belvalin.config.AppConfig;
import com.belvalin.config.DynamicConfig;
import com.belvalin.config.UserConfig;
import com.belvalin.ember.kill.ProcessKiller;
import com.belvalin.listener.ImageLoadCallback;
import com.belvalin.lite.R;
import com.belvalin.mvp.base.NewsPresenter2;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.mvp.ui.main.newslist.utils.time.BaseTimeFormatter;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.VideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.WebVideoDetailActivity;
import com.belvalin.mvp.ui.push.PushManager;
import com.belvalin.mvp.ui.push.PushNewsCache;
import com.belvalin.mvp.ui.special.SpecialNewsActivity;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.push.common.PushUtils;
import com.belvalin.push.common.handler.NewsPushNotifier;
import com.belvalin.quickread.receiver.QRDeleteReceiver;
import com.belvalin.quickread.receiver.QuickReadReceiver;
import com.belvalin.quickread.store.QuickReadPresenter2;
import com.belvalin.quickread.sync.SyncUtils;
import com.belvalin.receiver.update.DownloadApkReceiver;
import com.belvalin.receiver.update.InstallApkReceiver;
import com.belvalin.dispatch.ImpressionDispatcher;
import com.belvalin.utils.AppUpdateManager;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.FlurryManager;
import com.belvalin.utils.LanguageManager;
import com.belvalin.utils.Logger;
import com.belvalin.utils.helper.ClickGuard;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.simple.database.listener.ResultCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickReadManager {
    /**
     * Offline news store; each item taken from it for display or push is then deleted from it.
     */
    private QuickReadPresenter2 store = new QuickReadPresenter2();
    private static QuickReadManager instance = null;
    private QuickReadPresenter presenter;
    private NewsItem currentNews;
    private Notification notification;
    private RemoteViews remoteViews;
    private NotificationManager notificationManager;
    /**
     * Both handlers are static and post to the main looper. mainHandler carries the startup,
     * initial-refresh and push timers, and delayHandler carries only the retry timer, so clearing
     * one handler leaves the other's runnables in place.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Handler delayHandler = new Handler(Looper.getMainLooper());
    private NewsPresenter2 newsPresenter = null;
    /**
     * False while a retry timer waits; showNews sets it to true, which makes a pending timer do
     * nothing.
     */
    private boolean newsLoaded = false;
    /**
     * Counts the automatic re-refreshes made by the retry timer so far; showNews and the fallback
     * reset it to 0, and isFirstLaunch requires it to be 0.
     */
    private int retries = 0;
    /**
     * Runs when the first image finishes loading: it puts the bitmap into R.id.re, then calls
     * setImageVisible(false) to switch to the loaded-image state, which also re-posts the
     * notification.
     */
    ImageLoadCallback imageLoadCallback = new ImageLoadCallback() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (remoteViews != null && loadedImage != null) {
                remoteViews.setImageViewBitmap(R.id.re, loadedImage);
                setImageVisible(false);
            }
        }
    };

    private QuickReadManager() {
    }

    /**
     * Picks the screen a tap opens. Videos open VideoDetailActivity or WebVideoDetailActivity,
     * depending on DeviceUtils.isYoutubeInstalled; items of type 30 open SpecialNewsActivity; all
     * others open NewsDetailActivity. The extras mark the launch as coming from the notification.
     */
    private Intent buildDetailIntent(NewsItem newsItem) {
        Intent intent = new Intent();
        if (newsItem.isVideo()) {
            if (DeviceUtils.isYoutubeInstalled(getApp())) {
                intent.setClass(getApp(), VideoDetailActivity.class);
            } else {
                intent.setClass(getApp(), WebVideoDetailActivity.class);
            }

        } else {
            // A topic opens the topic's page, as the feed's topic card does.
            intent.setClass(getApp(), newsItem.getType() == 30 ? SpecialNewsActivity.class : NewsDetailActivity.class);
        }
        intent.putExtra("news", newsItem);
        intent.putExtra("from_notify", true);
        intent.putExtra("ignore_status", true);
        intent.putExtra("news_source", "notification");
        // A data URI that carries the current time makes each intent differ from earlier ones, so
        // a PendingIntent built from it does not replace one that is already attached.
        intent.setData(Uri.parse("headline://news/" + System.currentTimeMillis()));
        return intent;
    }

    /**
     * Uses the thumbnail only when it exists and has a non-empty url, otherwise the full image;
     * item itself must not be null.
     */
    private ImageItem resolveImage(ImageItem item) {
        return item.thumbnail != null && !TextUtils.isEmpty(item.thumbnail.url) ? item.thumbnail : item;
    }

    /**
     * Creates the instance lazily with a double check. destroy sets instance back to null, so the
     * next call builds a new manager with no views, presenter or current news.
     */
    public static QuickReadManager getInstance() {
        if (instance == null) {
            synchronized (QuickReadManager.class) {
                if (instance == null) {
                    instance = new QuickReadManager();
                }
            }
        }

        return instance;
    }

    private String getString(int resId) {
        return getApp().getString(resId);
    }


    /**
     * Defers startup on the main thread: 10 seconds after a new install, otherwise 500 ms. It then
     * initialises push, starts the service, ensures the sync account and, on API 21 and above,
     * schedules QRJobService. An exception prints its trace and skips the remaining steps. Nothing
     * is posted while isEnabled is false.
     */
    public static final void startDelayed(final Context context, final String source) {
        if (isEnabled()) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        PushManager.init();
                        getInstance().start(source);
                        SyncUtils.ensureSyncAccount(context);
                        if (Build.VERSION.SDK_INT >= 21) {
                            QRJobService.scheduleJob(context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, AppConfig.getInstance().isNewAppInstalled() ? 10 * 1000 : 500);
        }
    }

    /**
     * Requires notifications enabled in AppConfig and a non-empty language id; start checks this
     * again, so the service is not launched without a language.
     */
    public static boolean isEnabled() {
        return AppConfig.getInstance().isNotifyEnabled()
                && !TextUtils.isEmpty(LanguageManager.getInstance().getLanguageId((BelvaLinApp.getInstance())));
    }

    /**
     * For an app item whose APK is not yet downloaded, tapping R.id.rb broadcasts to
     * DownloadApkReceiver with the AppInfo, in place of the detail click.
     */
    private void setDownloadClick(AppInfo appInfo) {
        if (remoteViews != null) {
            Intent downloadIntent = new Intent(getApp(), DownloadApkReceiver.class);
            downloadIntent.setAction("com.download.apk");
            downloadIntent.putExtra("app_info", appInfo);
            downloadIntent.setData(Uri.parse("download://" + System.currentTimeMillis()));

            // A time-based request code and data URI keep this PendingIntent separate from earlier
            // ones.
            PendingIntent downloadPendingIntent = PendingIntent.getBroadcast(
                    getApp(), (int) System.currentTimeMillis(), downloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.rb, downloadPendingIntent);
        }
    }

    /**
     * Counterpart of setDownloadClick once the APK exists: the tap goes to InstallApkReceiver and
     * is flagged as coming from quick read.
     */
    private void setInstallClick(AppInfo appInfo) {
        if (remoteViews != null) {
            Context context = getApp();
            Intent appIntent = new Intent(context, InstallApkReceiver.class);
            appIntent.setAction("com.install.apk");
            appIntent.putExtra("app_info", appInfo);
            appIntent.putExtra("from_quick_read", true);
            appIntent.setData(Uri.parse("install://" + System.currentTimeMillis()));

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    (int) System.currentTimeMillis(), appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.rb, pendingIntent);
        }

    }

    /**
     * Shares the manager's lock with showNews and destroy; the null check covers views already
     * dropped by destroy.
     */
    private synchronized void setText(int id, String txt) {
        if (remoteViews != null) {
            remoteViews.setTextViewText(id, txt);
        }

    }

    /**
     * Creates a fresh RemoteViews and stores it in remoteViews, discarding earlier views. It
     * chooses layout f9 when PushUtils.isUnknownRom reports true and f8 otherwise, and sets the
     * initial texts of R.id.fe and R.id.rj.
     */
    private RemoteViews createRemoteViews() {
        remoteViews = new RemoteViews(getApp().getPackageName(), PushUtils.isUnknownRom() ? R.layout.f9 : R.layout.f8);
        setText(R.id.fe, getString(R.string.b9));
        setText(R.id.rj, getString(R.string.f5));
        return remoteViews;
    }

    /**
     * Toggles between two states. true is the loading state: rh hidden, ri shown, fe set to string
     * dw. false is the idle state: the reverse, with fe set to b9. Either way it re-posts the
     * notification so the change appears.
     */
    private void setStatusText(boolean isRefreshing) {
        if (remoteViews != null) {
            if (isRefreshing) {
                remoteViews.setViewVisibility(R.id.rh, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.ri, View.VISIBLE);
                setText(R.id.fe, getString(R.string.dw));
            } else {
                remoteViews.setViewVisibility(R.id.rh, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.ri, View.INVISIBLE);
                setText(R.id.fe, getString(R.string.b9));
            }
            updateNotification();
        }
    }

    /**
     * Refreshes only while views exist and isDaytime holds, that is from 07:00 to 23:59.
     */
    public void refreshIfDaytime(String source) {
        if (remoteViews != null && isDaytime()) {
            refresh(source);
        }
    }

    /**
     * Entry point for every refresh. It needs the views from createNotification and drops rapid
     * repeats and the net_avl_refresh source. It shows the loading state before starting the
     * fetch, whose result or fallback clears that state. It also logs to Flurry and schedules a
     * possible push.
     */
    public void refresh(final String source) {
        if (remoteViews == null) {
            return;
        }

        // Returning here leaves in place any retry timer armed by an earlier refresh.
        if (ClickGuard.isRapidClick() || "net_avl_refresh".equals(source)) {
            return;
        }

        // Initialised on each refresh, ahead of the network request made below.
        ApiEndpoints.init(getApp());

        setStatusText(true);
        fetchNotifyNews(source);
        reportFlurry(source);
        schedulePushNews();
        Log.e("", "### quick read refresh");
    }

    /**
     * The refresh button R.id.rg sends the action-only broadcast
     * QuickReadReceiver.MANUAL_REFRESH_ACTION; it is wired once for each new set of views, in
     * createNotification.
     */
    private void setRefreshClick() {
        if (remoteViews != null) {
            Intent intent = new Intent(QuickReadReceiver.MANUAL_REFRESH_ACTION);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApp(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.rg, pendingIntent);
        }
    }

    /**
     * Requests the image scaled to about 64 by 54 dp. The result arrives in imageLoadCallback, so
     * until then the placeholder state set by showNews stays.
     */
    private void loadImage(String url) {
        try {
            ImageSize imageSize = new ImageSize(
                    DeviceUtils.dpToPx(BelvaLinApp.getInstance(), 64),
                    DeviceUtils.dpToPx(BelvaLinApp.getInstance(), 54));
            ImageLoader.getInstance().loadImage(url, imageSize, ImageOptions.nextFadeOptions(), imageLoadCallback);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    private PendingIntent createDeleteIntent() {
        Intent deleteIntent = new Intent(getApp(), QRDeleteReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApp(),
                (int) System.currentTimeMillis(), deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Logs change_notify_news for each refresh. With no active session, it opens one, logs the
     * event from the session-start listener and then ends that session.
     */
    private void reportFlurry(final String source) {
        final Context context = getApp();
        FlurryManager.getInstance().initFlurry(context);
        if (FlurryAgent.isSessionActive()) {
            logFlurryEvent(source);
        } else {
            FlurryAgent.onStartSession(context);
            FlurryAgent.setFlurryAgentListener(new FlurryAgentListener() {
                @Override
                public void onSessionStarted() {
                    logFlurryEvent(source);
                    FlurryAgent.onEndSession(context);
                }
            });
        }
    }

    private void logFlurryEvent(String source) {
        Map<String, String> params = new HashMap<>();
        params.put("source", source);
        FlurryAgent.logEvent("change_notify_news", params);
    }

    /**
     * Writes the title to R.id.rj and records an impression for the new current news.
     */
    private void applyNewsViews() {
        setText(R.id.rj, currentNews.title);
        loadCurrentNews();
    }

    /**
     * Both return null before any news is shown; requestNotifyNews receives the current item's
     * values from them.
     */
    private String getContentUrl() {
        return currentNews == null ? null : currentNews.contentUrl;
    }

    private String getTagName() {
        return currentNews == null ? null : currentNews.tagName;
    }

    /**
     * Created lazily and attached to the application with a null view; destroy detaches it.
     */
    private QuickReadPresenter getPresenter() {
        if (presenter == null) {
            presenter = new QuickReadPresenter();
            presenter.attach(getApp(), null);
        }
        return presenter;
    }

    /**
     * Created lazily; only loadLatestNews uses it.
     */
    private NewsPresenter2 getNewsPresenter() {
        if (newsPresenter == null) {
            newsPresenter = NewsPresenter2.newInstance();
        }
        return newsPresenter;
    }

    /**
     * Vibrates for 300 ms only while the stored flag is false and then sets the flag, so it
     * happens once until the preference is cleared. Only loadOfflineNews calls it.
     */
    private void vibrateOnce() {
        if (!QuickReadSettings.getInstance().isFirstVibrate()) {
            Vibrator vibrator = (Vibrator) getApp().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(300);
            QuickReadSettings.getInstance().setFirstVibrate(true);
        }
    }

    // If no news was shown before the delay, refreshes again (up to twice) or falls back to the latest stored news.
    private void scheduleRetry(final String source, int delay) {
        // Marks the new attempt as not loaded and replaces the single pending timer on
        // delayHandler, so only the latest refresh's deadline counts.
        newsLoaded = false;

        delayHandler.removeCallbacksAndMessages(null);
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!newsLoaded) {
                    // Example: with push online, the first timeout sets retries to 1 and
                    // refreshes, and the second sets it to 2 and refreshes again. The third
                    // timeout resets retries to 0 and shows the latest news. With push offline,
                    // the first timeout falls back at once.
                    if (isPushReady() && retries < 2) {
                        retries++;
                        refresh(source);
                    } else {
                        retries = 0;
                        loadLatestNews(source);
                    }
                }
            }
        }, delay);
    }

    /**
     * Chooses between the offline store and the network. On the first-launch check it arms a
     * 5-second timer and shows stored news without a request. Otherwise it arms a 25-second timer
     * and asks for online news, falling back to the store when the answer is null. Callbacks are
     * ignored once the views are gone.
     */
    private void fetchNotifyNews(final String source) {
        if (isFirstLaunch(source)) {
            scheduleRetry(source, 5000);
            loadOfflineNews(source);
            return;
        } else {
            scheduleRetry(source, 25000);
        }

        getPresenter().requestNotifyNews(source, getContentUrl(), getTagName(), new QuickReadPresenter.OnNewsReadyListener() {
            @Override
            public void onNewsReady(NewsItem newsItem) {
                if (remoteViews != null) {
                    if (newsItem == null) {
                        loadOfflineNews(source);
                    } else {
                        showNews(newsItem, NOTIFY_ONLINE, source);
                    }
                }
            }
        });
    }

    /**
     * Takes the next stored item. If there is one, it vibrates once, shows the item, deletes it
     * from the store and keeps it in CurrentNewsHolder. If the store is empty, it only clears the
     * loading state and leaves the retry timer armed.
     */
    private void loadOfflineNews(final String source) {
        store.fetchNextOfflineNews(new ResultCallback<NewsItem>() {
            @Override
            public void onResult(NewsItem newsItem) {
                if (newsItem != null) {
                    vibrateOnce();
                    showNews(newsItem, NOTIFY_OFFLINE, source);
                    store.deleteNews(newsItem);
                    CurrentNewsHolder.getInstance().setNews(newsItem);
                } else {
                    setStatusText(false);
                }
            }
        });

    }

    /**
     * Final fallback: clears the loading state first, then shows the newest item from
     * NewsPresenter2 if there is one; a null result leaves the old headline.
     */
    private void loadLatestNews(final String source) {
        getNewsPresenter().loadLatest(new ResultCallback<NewsItem>() {
            @Override
            public void onResult(NewsItem item) {
                setStatusText(false);
                if (item != null) {
                    showNews(item, NOTIFY_OFFLINE, source);
                }
            }
        });
    }

    /**
     * True only for source app_create2, which only the startup refresh from createNotification
     * uses, when the last refresh is still within the configured delay and no retry is under way.
     * Retries made later from that refresh pass the same source but fail the retries check. source
     * must not be null.
     */
    private boolean isFirstLaunch(final String source) {
        return source.equals("app_create2") && !QuickReadSettings.getInstance().shouldRefresh() && retries == 0;
    }

    /**
     * Passed to showNews as ver; NOTIFY_OFFLINE makes logRefresh record the refresh as offline.
     */
    private static final int NOTIFY_OFFLINE = 2;

    private static final int NOTIFY_ONLINE = 1;

    /**
     * The single place that changes the displayed item. Missing views, a null item or an empty
     * title are ignored, which leaves the retry timer running. Otherwise it reports the old item
     * as shown and replaces currentNews. It then sets the tap action, text and image, clears the
     * loading state, stamps the refresh time and cancels the retry timer.
     */
    private synchronized void showNews(NewsItem newsItem, int ver, String source) {
        if (remoteViews == null || newsItem == null || TextUtils.isEmpty(newsItem.title)) {
            return;
        }

        newsLoaded = true;
        retries = 0;

        // Runs before currentNews is replaced, so the outgoing item is the one reported; on the
        // first show currentNews is still null.
        unloadCurrentNews();
        logRefresh(source, ver == NOTIFY_OFFLINE);

        currentNews = newsItem;
        // Resets these flags on the passed object itself, not on a copy.
        currentNews.pinned = false;
        currentNews.collected = false;

        // App download item
        if (currentNews.type == 17) {
            // Type 17 items need a non-null appInfo. The tap installs when the APK is already
            // downloaded and downloads it otherwise.
            if (AppUpdateManager.getInstance().hasDownloadedApk(newsItem.appInfo)) {
                setInstallClick(newsItem.appInfo);
            } else {
                setDownloadClick(newsItem.appInfo);
            }
            AnalyticsEvents.logUpdateShow(newsItem.appInfo.id, "quickread");
        } else {
            setClickIntent();
        }
        applyNewsViews();
        // Switches to the placeholder before the image request; items without images keep the
        // placeholder.
        setImageVisible(true);
        if (newsItem.images != null && newsItem.images.size() > 0) {
            loadImage(resolveImage(newsItem.images.get(0)).url);
        }

        setStatusText(false);

        // Stamping the time here makes shouldRefresh false for the configured delay, and that is
        // what lets the next app_create2 refresh take the offline path.
        QuickReadSettings.getInstance().markRefreshed();
        delayHandler.removeCallbacksAndMessages(null);
    }

    private void logRefresh(final String source, final boolean offline) {
        AnalyticsEvents.logRefreshQuickReadNews(source, offline);
    }

    /**
     * true shows R.id.rf and hides R.id.rd, false does the reverse; either way the notification is
     * re-posted.
     */
    private void setImageVisible(boolean isRefreshing) {
        if (remoteViews != null) {
            if (!isRefreshing) {
                remoteViews.setViewVisibility(R.id.rd, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.rf, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.rd, View.GONE);
                remoteViews.setViewVisibility(R.id.rf, View.VISIBLE);
            }
            updateNotification();
        }
    }

    /**
     * Builds the tap action from currentNews, so it must run after currentNews is assigned.
     */
    private void setClickIntent() {
        if (remoteViews != null) {
            Intent intent = buildDetailIntent(currentNews);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApp(),
                    (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.rb, pendingIntent);
        }
    }

    /**
     * Tags the item with channel quick_read and reports an impression at position 0; currentNews
     * may be null here and is passed on as is.
     */
    private void loadCurrentNews() {
        if (currentNews != null) {
            currentNews.channel = "quick_read";
            Logger.logInfo("quick_read", "load =>> " + currentNews.id);
        }
        ImpressionDispatcher.getInstance().impress(currentNews, 0);
    }

    /**
     * Mirror of loadCurrentNews that reports the outgoing item through onItemShown; on the first
     * show it passes null.
     */
    private void unloadCurrentNews() {
        if (currentNews != null) {
            currentNews.channel = "quick_read";
            Logger.logInfo("quick_read", "unload =>> " + currentNews.id);
        }
        ImpressionDispatcher.getInstance().onItemShown(currentNews, 0);
    }

    /**
     * Five seconds after a refresh, pushes one item as a normal news notification when
     * shouldPushToday and the dynamic config flag allow it. It uses stored news when push is
     * offline; otherwise it makes a fresh online request with source quick_read_push and falls
     * back to stored news on null. shouldPushToday runs first and records the day mark even when
     * the flag then blocks the push.
     */
    private void schedulePushNews() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shouldPushToday() && DynamicConfig.getInstance().isPushFromQr()) {
                    if (!isPushReady()) {
                        pushOfflineNews();
                        return;
                    }

                    getPresenter().requestNotifyNews("quick_read_push", getContentUrl(), getTagName(), new QuickReadPresenter.OnNewsReadyListener() {
                        @Override
                        public void onNewsReady(NewsItem newsItem) {
                            if (newsItem != null) {
                                pushNotification(newsItem);
                            } else {
                                pushOfflineNews();
                            }
                        }
                    });
                }
            }
        }, 5000);

    }

    /**
     * Deletes the fetched item from the store by id before pushing it; nothing happens when the
     * store is empty.
     */
    private void pushOfflineNews() {
        if (store == null) {
            store = new QuickReadPresenter2();
        }
        store.fetchNextOfflineNews(new ResultCallback<NewsItem>() {
            @Override
            public void onResult(NewsItem newsItem) {
                if (newsItem != null) {
                    store.deleteById(newsItem.id);
                    pushNotification(newsItem);
                }
            }
        });
    }

    /**
     * Skips items already in PushNewsCache and the headline now shown in the quick-read
     * notification, as judged by NewsItem.equals.
     */
    private void pushNotification(NewsItem newsItem) {
        if (!PushNewsCache.isCached(newsItem.id) && !(currentNews != null && currentNews.equals(newsItem))) {
            NewsPushNotifier.getInstance().pushNews(toPushItem(newsItem));
        }
    }

    // True at most once for each whole-day mark, starting 48 hours after the last app open.
    private boolean shouldPushToday() {
        long now = System.currentTimeMillis();
        long openAppTime = UserConfig.getInstance().getLastOpenAppTime();
        int hoursBetween = BaseTimeFormatter.hoursBetween(now, openAppTime);

        // Example: 72 hours since the last open, with 48 stored, stores 72 and returns true.
        // Another check still at 72 returns false, and 73 fails the modulo. Checks run only 5
        // seconds after a refresh, so a whole-day mark passes without a push if no refresh lands
        // while the count equals it.
        if (hoursBetween >= 48 && hoursBetween % 24 == 0) {
            if (UserConfig.getInstance().getQuickPromptHits() != hoursBetween) {
                UserConfig.getInstance().setQuickPromptHits(hoursBetween);
                return true;
            }
        }
        return false;
    }

    /**
     * Push connection state; it gates both the retry refreshes and the online push request.
     */
    private boolean isPushReady() {
        return getApp().getPushManager().isOnline();
    }

    /**
     * Wraps the item as a single-news push from source qr. The image follows the same thumbnail
     * rule as the notification, and pushId ends up as the news id.
     */
    private PushNewsItem toPushItem(NewsItem newsItem) {
        PushNewsItem item = PushNewsItem.create();
        item.source = "qr";
        item.pushId = String.valueOf(System.currentTimeMillis());
        item.title = newsItem.title;
        if (newsItem.images != null && newsItem.images.size() > 0) {
            item.imageUrl = resolveImage(newsItem.images.get(0)).url;
        }
        newsItem.markDisplayed();
        item.news = newsItem;
        item.pushId = newsItem.id;
        List<NewsItem> listNews = new ArrayList<>();
        listNews.add(newsItem);
        item.newsList = listNews;
        return item;
    }

    /**
     * Builds the ongoing, public, max-priority notification, attaches new views and a delete
     * broadcast to QRDeleteReceiver, and arms the first refresh. This method does not notify;
     * posting the result is left to the caller.
     */
    public Notification createNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApp());
        builder.setSmallIcon(PushUtils.getNotificationIcon());
        builder.setShowWhen(true);
        builder.setOngoing(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setDeleteIntent(createDeleteIntent());

        notification = builder.build();
        notification.contentView = createRemoteViews();

        setRefreshClick();
        // The startup refresh runs 1.5 s later with source app_create2, the source isFirstLaunch
        // looks for.
        scheduleInitialRefresh();
        return notification;
    }

    /**
     * Hours 7 through 23 inclusive count, so only 00:00 to 06:59 is excluded; for example, 23:45
     * gives hour 23, which is true.
     */
    public static boolean isDaytime() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        return hour >= 7 && hour <= 23;
    }

    private void scheduleInitialRefresh() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh("app_create2");
            }
        }, 1500);
    }

    /**
     * Re-posts the current views under one fixed id, so each call replaces the same notification;
     * it does nothing before createNotification or after destroy.
     */
    private void updateNotification() {
        if (notification != null && remoteViews != null) {
            try {
                System.gc();
                notification.contentView = remoteViews;
                // Attaches a new delete intent on each update.
                notification.deleteIntent = createDeleteIntent();
                notification.when = System.currentTimeMillis() * 2;
                getNotificationManager().notify(286361702, notification);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                ImageLoader.getInstance().clearMemoryCache();
            }
        }
    }

    private BelvaLinApp getApp() {
        return BelvaLinApp.getInstance();
    }

    /**
     * Starts QuickReadService and logs the open when the service is not running; if it already
     * runs, only re-posts the current notification.
     */
    public void start(String source) {
        if (!isEnabled()) {
            return;
        }

        if (ProcessKiller.isServiceRunning(getApp(), QuickReadService.class)) {
            Logger.logInfo("QuickRead", "running...");
            updateNotification();
        } else {
            try {
                Intent intent = new Intent(getApp(), QuickReadService.class);
                getApp().startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            AnalyticsEvents.logQuickReadOpen(source);
        }
    }

    /**
     * Cached after the first lookup; destroy clears the cache.
     */
    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Cancels every pending timer on both handlers, including a startDelayed run not yet executed,
     * then stops the service. Unlike destroy, it keeps the singleton, views and presenter.
     */
    public void stop() {
        mainHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        try {
            Intent intent = new Intent(getApp(), QuickReadService.class);
            getApp().stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches the presenter, cancels timers, drops the views and notification, then clears the
     * singleton. Later callbacks on this object cannot change the notification, because
     * remoteViews is null.
     */
    public synchronized void destroy() {
        if (presenter != null) {
            presenter.detach();
        }
        mainHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);

        notification = null;
        remoteViews = null;
        notificationManager = null;

        instance = null;
    }

    /**
     * Stops then starts again; the analytics source becomes restart, or restart_ followed by
     * which.
     */
    public void restart(String which) {
        stop();
        start(which == null ? "restart" : "restart_" + which);
    }

}
