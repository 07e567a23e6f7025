/*
 * Turns a news push into a popup dialog, a notification or a direct activity launch. handle goes
 * through setForeground, which parses the Bundle into a PushNewsItem, sets the badge flag and
 * routes it: multi items go to a large-picture notification, media items first fetch their news
 * list from the push API, and the rest go straight to pushNews. pushNews builds an intent for a
 * single-article detail screen or the multi-news list, then shows a popup over a live top activity
 * when the item allows it, or else a notification whose RemoteViews are filled once the image has
 * loaded. The static showBadge and the fields foreground and newsItems hold the values of the
 * latest push processed.
 */
package com.belvalin.push.common.handler;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.push.PushNewsItem;
import com.belvalin.cache.NewsPreloader;
import com.belvalin.event2.AppEvents;
import com.belvalin.dialog.PushPopupDialog;
import com.belvalin.lite.R;
import com.belvalin.listener.EventHandler;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.VideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.WebVideoDetailActivity;
import com.belvalin.mvp.ui.push.MultiPushNewsActivity;
import com.belvalin.mvp.ui.push.PushNewsCache;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.parse.news.NewsListParser;
import com.belvalin.parse.news.PushParser;
import com.belvalin.push.common.PushUtils;
import com.belvalin.push.stats.PushErrorReporter;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.LanguageManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsPushNotifier extends BasePushNotifier {
    //News Push Handler
    private static NewsPushNotifier instance;
    /**
     * Shared parser for the news array returned by the push API fetch.
     */
    private static NewsListParser newsParser = new NewsListParser();

    /**
     * Reset to false at the start of every setForeground and then set from hasBadge; the view
     * builders and popups read it whenever they run.
     */
    private static boolean showBadge = false;
    /**
     * Set from the item's newsList each time createNewsIntent runs.
     */
    private List newsItems;

    protected NewsPushNotifier() {
    }

    /**
     * Lazily created and reused; the constructor is protected so a subclass can override
     * getPushType.
     */
    public static NewsPushNotifier getInstance() {
        if (instance == null) {
            instance = new NewsPushNotifier();
        }
        return instance;
    }

    /**
     * In foreground mode the cache check is skipped, so an already cached article still opens;
     * otherwise a cached news id is dropped. Items without news are ignored on this path.
     */
    private void dispatchByType(PushNewsItem pushNewsItem) {
        if (pushNewsItem.mediaPush) {
            fetchNewsListPush(pushNewsItem);
        } else {
            if (pushNewsItem.news != null && (foreground || !PushNewsCache.isCached(pushNewsItem.news.id))) {
                pushNews(pushNewsItem);
            }
        }
    }

    /**
     * Needs news to be non-null, since its id is read without a check.
     */
    private void dispatchPopupPush(PushNewsItem pushNewsItem) {
        if (!PushNewsCache.isCached(pushNewsItem.news.id)) {
            sendNewsPush(pushNewsItem);
        }
    }

    /**
     * Counted as shown before the notification is built; showLargePic true makes the expanded view
     * use createBigView.
     */
    private void sendNewsPush(PushNewsItem pushNewsItem) {
        recordPushSdk(pushNewsItem.pushId, "article");
        Bundle bundle = createBundle(pushNewsItem);
        Intent intent = createNewsIntent(pushNewsItem);
        intent.putExtra("news_source", getPushType());
        buildAndShowNotification(bundle, intent, true, false);
    }

    /**
     * The popup listener maps this "s_push" value to "s_push_popup".
     */
    protected String getPushType() {
        return "s_push";
    }

    /**
     * The error reporter gets every response before the body is checked. Nothing is shown unless
     * the body has a non-empty "news" array; then the item's image URL and title are replaced by
     * the response values (optString gives "" when missing) and each parsed article is marked
     * displayed before pushNews.
     */
    private void fetchNewsListPush(final PushNewsItem pushNewsItem) {
        ApiFactory.createPushApi().fetchNews(pushNewsItem.pushId, new EventHandler() {
            @Override
            public void handle(ApiError apiError, Object obj) {
                handleNews(apiError, (JSONObject) obj);
            }

            public void handleNews(ApiError apiError, JSONObject jsonObject) {
                PushErrorReporter.reportFetchFatPushError(apiError);
                if (jsonObject != null && jsonObject.has("news")) {
                    JSONArray newsArr = jsonObject.optJSONArray("news");
                    if (newsArr != null && newsArr.length() != 0) {
                        pushNewsItem.imageUrl = jsonObject.optString("img_url");
                        pushNewsItem.title = jsonObject.optString("title");
                        List newsList = newsParser.parseNewsArray(newsArr);
                        if (newsList != null && newsList.size() > 0) {
                            for (NewsItem newsItem : (List<NewsItem>) newsList) {
                                newsItem.markDisplayed();
                            }
                        }
                        pushNewsItem.newsList = newsList;
                        pushNews(pushNewsItem);
                    }
                }
            }
        }, null);
    }

    /**
     * Layout choice: Hindi first, then an unknown ROM, then the default. The image is set only
     * when the bitmap loaded, and the badge only when showBadge is set.
     */
    private RemoteViews createDefaultView(Bitmap bitmap, String title) {
        int layout = LanguageManager.getInstance().isHindi(context) ? R.layout.ec
                : (PushUtils.isUnknownRom() ? R.layout.eb : R.layout.ea);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layout);
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.mm, bitmap);
            remoteViews.setImageViewResource(R.id.ps, R.drawable.jn);
        }
        remoteViews.setTextViewText(R.id.jk, title);
        if (showBadge) {
            remoteViews.setImageViewResource(R.id.kv, R.drawable.jh);
        }
        return remoteViews;
    }

    /**
     * Picks among its own three layouts by the same rule as createDefaultView; a preview push
     * changes the title color and sets one more image.
     */
    private RemoteViews createExpandedView(Bitmap bitmap, boolean isPreview, String title) {
        int layout = LanguageManager.getInstance().isHindi(context) ? R.layout.eg
                : (PushUtils.isUnknownRom() ? R.layout.ef : R.layout.ee);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layout);
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.mm, bitmap);
            remoteViews.setImageViewResource(R.id.ps, R.drawable.jn);
        }
        remoteViews.setTextViewText(R.id.jk, title);
        if (isPreview) {
            remoteViews.setTextColor(R.id.jk, -1);
            remoteViews.setImageViewResource(R.id.pv, R.color.ch);
        }
        if (showBadge) {
            remoteViews.setImageViewResource(R.id.kv, R.drawable.jh);
        }
        return remoteViews;
    }

    /**
     * One fixed layout, with no language or ROM variants.
     */
    private RemoteViews createBigView(Bitmap bitmap, String title) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.ed);
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.pt, bitmap);
        }
        remoteViews.setTextViewText(R.id.pu, title);
        if (showBadge) {
            remoteViews.setImageViewResource(R.id.kv, R.drawable.jh);
        }
        return remoteViews;
    }

    @Override
    public void handle(Bundle bundle) {
        // Pushes from the dispatcher are always handled as not in the foreground.
        setForeground(bundle, false);
    }

    /**
     * The popup is posted before the image loads, with the same id as the notification. When the
     * dialog reports isShow, that notification is cancelled and news_source is rewritten, for
     * example "s_push" to "s_push_popup"; other values stay as they are.
     */
    protected void showPopupForNotification(int nd, Bundle bundle, Intent intent) {
        postPopup(nd, bundle, intent, showBadge, "article", new PushPopupDialog.OnPushActionListener() {
            @Override
            public void onAction(boolean isShow, int nd) {
                if (isShow) {
                    cancelNotification(nd);
                    String newsSource = intent.getStringExtra("news_source");
                    if (newsSource.equals("s_push")) {
                        intent.putExtra("news_source", "s_push_popup");
                    } else {
                        if (newsSource.equals("m_push")) {
                            intent.putExtra("news_source", "m_push_popup");
                        }
                    }
                }
            }
        });
    }

    @Override
    public void setForeground(Bundle bundle, boolean isForeground) {
        super.setForeground(bundle, isForeground);
        showBadge = false;
        PushNewsItem pushNewsItem = parseNewsItem(bundle);
        if (pushNewsItem == null) {
            PushErrorReporter.reportNewsParseException();
        } else {
            if (isForeground) {
                // In foreground mode popups are off, so pushNews always goes to showPush, where
                // buildAndShowNotification starts the activity directly.
                pushNewsItem.popupEnabled = false;
            }
            showBadge = pushNewsItem.hasBadge();
            if (pushNewsItem.multi) {
                dispatchPopupPush(pushNewsItem);
            } else {
                dispatchByType(pushNewsItem);
            }
        }
    }

    /**
     * The popup path needs both popupEnabled and a live top activity; otherwise a notification is
     * used. The pull_news extra is set before either.
     */
    public void pushNews(PushNewsItem pushNewsItem) {
        Bundle bundle = createBundle(pushNewsItem);
        Intent intent = createNewsIntent(pushNewsItem);
        Activity topActivity = getTopActivity();
        boolean isPullNews = pushNewsItem.isPull();
        boolean isQrPush = pushNewsItem.isQr();
        intent.putExtra("pull_news", isPullNews);
        if (!pushNewsItem.popupEnabled || topActivity == null) {
            showPush(pushNewsItem, bundle, intent, isPullNews, isQrPush);
        } else {
            showPopupPush(pushNewsItem, bundle, intent, topActivity, isPullNews, isQrPush);
        }
    }

    private void showPush(PushNewsItem pushNewsItem, Bundle bundle, Intent intent, boolean isPullNews, boolean isQrPush) {
        intent.putExtra("news_source", pushNewsItem.mediaPush ? "m_push" : "s_push");
        showNewsNotification(bundle, intent, isPullNews);
        // Exactly one event per push: QR pushes log their own show event and queue an app event,
        // pulled news logs a pull show, and the rest are counted as notify-shown.
        if (isQrPush) {
            AnalyticsEvents.logEvent("push_qr_show");
            NewsPreloader.getInstance().addNow(AppEvents.pushQr(pushNewsItem.pushId, "show"));
        } else {
            if (isPullNews) {
                AnalyticsEvents.logPullShow();
            } else {
                recordPushSdk(pushNewsItem.pushId, "article");
            }
        }
    }

    /**
     * Same three-way tracking as showPush, except regular pushes are counted as popup-shown
     * through trackDownload.
     */
    private void showPopupPush(PushNewsItem pushNewsItem, Bundle bundle, Intent intent, Activity activity, boolean isPullNews, boolean isQrPush) {
        intent.putExtra("news_source", pushNewsItem.mediaPush ? "m_push_popup" : "s_push_popup");
        startPopup(activity, bundle, intent, showBadge);
        if (isQrPush) {
            AnalyticsEvents.logEvent("push_qr_show");
            NewsPreloader.getInstance().addNow(AppEvents.pushQr(pushNewsItem.pushId, "show"));
        } else {
            if (isPullNews) {
                AnalyticsEvents.logPullShow();
            } else {
                trackDownload(pushNewsItem.pushId, "article");
            }
        }
    }

    /**
     * Carries only what buildAndShowNotification reads; preview is a boolean here, read with
     * getBoolean rather than PushUtils.isPreview.
     */
    protected Bundle createBundle(PushNewsItem pushNewsItem) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("preview", pushNewsItem.preview);
        bundle.putString("title", pushNewsItem.title);
        bundle.putString("img_url", pushNewsItem.imageUrl);
        return bundle;
    }

    public PushNewsItem parseNewsItem(Bundle bundle) {
        return PushParser.parsePush(bundle);
    }

    public Intent createNewsIntent(PushNewsItem pushNewsItem) {
        Intent intent = new Intent();
        intent.putExtra("push_id", pushNewsItem.pushId);
        intent.putExtra("push_news_type", pushNewsItem.source);
        intent.putExtra("ignore_status", true);
        newsItems = pushNewsItem.newsList;
        attachPushSdk(intent, pushNewsItem.pushId);
        // Exactly one article opens a detail screen chosen by isVideo and the DeviceUtils app
        // check, carrying the item's news field; any other size, including zero, opens
        // MultiPushNewsActivity with the whole list, which must be an ArrayList for the cast.
        switch (newsItems.size()) {
            case 1:
                if (((NewsItem) newsItems.get(0)).isVideo()) {
                    if (DeviceUtils.isYoutubeInstalled(context)) {
                        intent.setClass(context, VideoDetailActivity.class);
                    } else {
                        intent.setClass(context, WebVideoDetailActivity.class);
                    }
                } else {
                    intent.setClass(context, NewsDetailActivity.class);
                }
                intent.putExtra("news", pushNewsItem.news);
                intent.putExtra("list_pos", 1);
                break;
            default:
                intent.setClass(context, MultiPushNewsActivity.class);
                intent.putParcelableArrayListExtra("news", (ArrayList) newsItems);
                break;
        }
        intent.setPackage(context.getPackageName());
        // The timestamp URI keeps each intent distinct for PendingIntent matching; setPackage
        // limits resolution to this app.
        intent.setData(Uri.parse("article://" + System.currentTimeMillis()));
        return intent;
    }

    public void showNewsNotification(Bundle bundle, Intent intent, boolean isPullNews) {
        buildAndShowNotification(bundle, intent, false, isPullNews);
    }

    /**
     * In foreground mode the intent is started at once and no notification is made. Otherwise one
     * id from the truncated current time goes into the intent and is shared by the popup and the
     * notification, so the popup listener cancels exactly this notification.
     */
    public void buildAndShowNotification(final Bundle bundle, final Intent intent, final boolean showLargePic, final boolean isPullNews) {
        if (foreground) {
            startActivityOnUi(intent);
        } else {
            int nd = (int) System.currentTimeMillis();
            intent.putExtra("notify_id", nd);
            showPopupForNotification(nd, bundle, intent);
            boolean preview = bundle.getBoolean("preview");
            String title = bundle.getString("title");
            String imageUrl = bundle.getString("img_url");
            loadImageWithDefault(intent.getStringExtra("push_id"), imageUrl, isPullNews, new ImageLoadCallback() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    // If building the views throws, notification stays null and showNotification
                    // reports a notify exception.
                    Notification notification = null;
                    try {
                        RemoteViews expandedView = createExpandedView(bitmap, preview, title);
                        notification = createBuilder().setContent(expandedView)
                                .setContentIntent(createActivityIntent(intent)).build();
                        // headsUpContentView exists from API 21 and bigContentView from API 16,
                        // hence the version checks.
                        if (Build.VERSION.SDK_INT >= 21) {
                            notification.headsUpContentView = expandedView;
                        }
                        if (Build.VERSION.SDK_INT >= 16) {
                            // showLargePic is true only for pushes sent through sendNewsPush.
                            notification.bigContentView = showLargePic ? createBigView(bitmap, title) : createDefaultView(bitmap, title);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showNotification(nd, notification);
                }
            });
        }
    }
}
