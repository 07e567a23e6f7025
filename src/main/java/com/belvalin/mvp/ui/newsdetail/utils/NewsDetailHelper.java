/*
 * Reads the news detail screen's launch intent into per-screen state, then sends the analytics and
 * bookkeeping events that depend on it. initFromIntent must run first. It picks the item, resolves
 * which source the reader came from, and records push, notification and lock-screen flags plus
 * push identifiers. The report, log and save methods then read those fields. The resolved source
 * is also written into the item's extras under news_source.
 */
package com.belvalin.mvp.ui.newsdetail.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.comment.Comment;
import com.belvalin.cache.NewsPreloader;
import com.belvalin.event2.AppEvents;
import com.belvalin.event.campaign.CampaignTracker;
import com.belvalin.mvp.ui.newsdetail.helper.ArticleAnalytics;
import com.belvalin.mvp.ui.newsdetail.presenter.NewsDetailPresenter;
import com.belvalin.offline.OfflineStorage;
import com.belvalin.push.common.PushClickHandler;
import com.belvalin.push.common.PushDialogManager;
import com.belvalin.push.common.PushType;
import com.belvalin.quickread.QuickReadManager;
import com.belvalin.social.impl.EventTracker;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.LanguageManager;

import java.util.HashMap;
import java.util.Map;

public class NewsDetailHelper {

    NewsItem newsItem;
    Intent intent;
    public int listPos;

    private boolean isPush;
    private boolean fromNotify;
    public boolean fromNotifyCenter;
    private boolean lockScreenNews;

    public Comment replyComment;

    private String pushId = "";
    private String pushNewsType = "gcm";

    public String pushSdk = "";
    public String newsSource = "";

    /**
     * Takes the first match in this order: push, topic item, notification. Unless the caller
     * already said topic, it then checks the collected, pinned and has-comments flags; with no
     * match the incoming value is kept. For example, a plain pinned item opened with main gives
     * hot, but the same item opened with topic stays topic.
     */
    private String resolveSource(NewsItem item, String from) {
        String source = from;
        if (isPush) {
            source = "s_push";
        } else if (item.isTopic()) {
            source = "funny";
        } else if (fromNotify) {
            source = "notification";
        } else if (!from.equalsIgnoreCase("topic")) {
            if (item.collected) {
                source = "trending";
            } else if (item.pinned) {
                source = "hot";
            } else if (item.hasComments) {
                source = "offline";
            }
        }
        return source;
    }

    private void applyNewsSource(NewsItem item, Bundle extras) {
        // Bundle returns the main default for a missing or null entry, so resolveSource never
        // receives null.
        newsSource = extras.getString("news_source", "main");
        newsSource = resolveSource(item, newsSource);
        if (newsSource.equals("notification")) {
            FlurryAgent.logEvent("notify_news_detail");
            AnalyticsEvents.logQuickReadNewsClick();
        }
        // Type 11 overrides every other source. This check comes after the notification logging,
        // so such an item opened from a notification still logs those events.
        if (item.type == 11) {
            newsSource = "horoscope";
        }
        item.extras.putString("news_source", newsSource);
    }

    public NewsItem initFromIntent(Intent intent) {
        this.intent = intent;
        newsItem = NewsItemResolver.getNewsItem(intent);
        listPos = intent.getIntExtra("list_pos", 0);

        Bundle extras = intent.getExtras();
        // Without extras or an item, the screen gets NewsItem.create() and every flag keeps its
        // false default, so no source is written and the push reports do nothing.
        if (extras != null && newsItem != null) {
            applyNewsSource(newsItem, extras);

            // Push status comes from the item's isDisplayed(), not from an intent flag.
            isPush = newsItem.isDisplayed();
            fromNotify = extras.getBoolean("from_notify", false);
            fromNotifyCenter = extras.getBoolean("from_notify_center", false);
            lockScreenNews = extras.getBoolean("lock_screen_news", false);
            if (fromNotifyCenter) {
                replyComment = extras.getParcelable("reply_comment");
            }
            if (fromNotify) {
                QuickReadManager.getInstance().refresh("click_refresh");
            }
            if (isPush) {
                // These extras are read without defaults and can be null; the later
                // TextUtils.isEmpty checks treat null and empty alike.
                pushId = extras.getString("push_id");
                pushNewsType = extras.getString("push_news_type");
                pushSdk = extras.getString("push_sdk");
                // A missing notify_id gives 0, which is still passed to dismissDialog.
                int id = intent.getIntExtra("notify_id", 0);
                PushDialogManager.dismissDialog(id);
            }
        } else {
            newsItem = NewsItem.create();
        }
        return newsItem;

    }

    public void reportLockScreenClick() {
        // Sends only for lock-screen launches whose item has a non-empty id.
        if (lockScreenNews && newsItem != null && !TextUtils.isEmpty(newsItem.id)) {
            AnalyticsEvents.logEventOnly("lock_scr_news_click");
            NewsPreloader.getInstance().addNow(AppEvents.newsLockScreen(newsItem.id, "click"));
        }
    }

    public void reportNewsRead(Context appContext) {
        CampaignTracker.getInstance().incrementLukey();
        String language = LanguageManager.getInstance().getLanguageId(appContext);
        EventTracker.recordLanguage(appContext, language);
        EventTracker.recordChannel(appContext, language, ChannelManager.getInstance().getSelectedChannelId());
        // The GCM language record needs pushSdk to equal GCM ignoring case, for example gcm; other
        // push SDKs are skipped.
        if (!TextUtils.isEmpty(pushSdk)) {
            if (pushSdk.equalsIgnoreCase(PushType.GCM.name())) {
                EventTracker.recordGcmLanguage(appContext, language);
            }
        }
    }

    public void reportPushClick(Context appContext, NewsDetailPresenter p) {
        boolean popup = false;
        if (newsItem != null && !TextUtils.isEmpty(newsItem.id)) {
            if (isPush) {
                PushClickHandler.handlePushClick(appContext, p, pushId, pushNewsType, newsItem.id);
                // A pull launch logs only the pull click. Otherwise the push click is logged, with
                // popup set when the source text contains popup.
                if (intent.getBooleanExtra("pull_news", false)) {
                    AnalyticsEvents.logPullClick();
                } else {
                    if (!TextUtils.isEmpty(newsSource) && newsSource.contains("popup")) {
                        popup = true;
                    }
                    AnalyticsEvents.logPushClick(popup, pushId, pushSdk, newsItem.template);
                }
            }

            // pushNewsType keeps its gcm default unless a push intent set it, so this branch only
            // fires for push launches whose type is qr.
            if (!TextUtils.isEmpty(pushNewsType)) {
                if (pushNewsType.equals("qr")) {
                    AnalyticsEvents.logEventOnly("push_qr_click");
                    NewsPreloader.getInstance().addNow(AppEvents.pushQr(newsItem.id, "click"));
                }
            }
        }
    }

    public void recordHistory() {
        // Needs initFromIntent to have run, since newsItem is dereferenced without a null check.
        ArticleAnalytics.logReadArticle(newsItem.channel, getSource(), newsItem.ad);
        AnalyticsEvents.logReadArticle(newsItem, getSource());
    }

    public void logPushDetailView(Context appContext) {
        if (isPush) {
            Map<String, String> params = new HashMap<String, String>();
            String language = LanguageManager.getInstance().getLanguageId(appContext);
            // An empty language id is logged as en.
            params.put("language", TextUtils.isEmpty(language) ? "en" : language);
            FlurryAgent.logEvent("push_news_detail", params);
        }
    }

    public String getSource() {
        // An empty source, as on a helper whose intent had no extras, falls back to main.
        return TextUtils.isEmpty(newsSource) ? "main" : newsSource;
    }

    public void saveReadIds(Context appCntext) {
        // Push reads and ordinary reads are stored under separate keys, so neither list holds the
        // other's items.
        if (isPush) {
            OfflineStorage.getInstance().saveReadItem(appCntext, newsItem, "push_news_readed_ids");
        } else {
            OfflineStorage.getInstance().saveReadItem(appCntext, newsItem, "news_readed_ids");
        }
    }

    public boolean isPush() {
        return isPush;
    }
}
