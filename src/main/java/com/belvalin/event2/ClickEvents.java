/*
 * Static factories that turn user interactions into Events: article clicks, negative feedback,
 * sharing, ad views and clicks, refresh and list-render timings, and media requests. click
 * flattens a NewsItem, its extras bundle and a NewsReadRecord into the JSON data, with caps on
 * duration and a default for reading progress. notInteresting, refresh and newsToUi return null
 * when their input is unusable, so callers must check before queuing. Ad and media-request events
 * use hostType 2; the others keep the default 1.
 */
package com.belvalin.event2;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.lite.R;
import com.belvalin.utils.CollectionUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public class ClickEvents {
    /**
     * click事件
     */
    public static Event click(NewsItem news, NewsReadRecord rs, long timestamp) {
        // news and rs are dereferenced without checks. The call also has side effects: it gives
        // news an empty extras bundle if it has none and replaces a NaN rs.progress with 1 in
        // place.
        Event e = new Event();
        e.type = "click";
        // A null channel becomes an empty string; otherwise the channel is lowercased in the
        // default locale.
        e.put("category", (news.channel == null ? "" : news.channel.toLowerCase()));
        e.put("id", news.id);

        if (news.extras == null) {
            news.extras = new Bundle();
        }

        e.put("session_id", e.sessionId);
        e.put("refresh_id", news.contentUrl);
        e.put("ext_params", news.tagName);
        // news_source defaults to main when the extras lack the key.
        e.put("source", news.extras.getString("news_source", "main"));
        e.put("list_pos", rs.position);
        // Capped at two hours: a record of 9000 seconds is sent as 7200.
        e.put("duration", Math.min(rs.durationSeconds, 2 * 60 * 60));

        // 阅读深度为NaN时按100%计
        if (Float.isNaN(rs.progress)) {
            rs.progress = 1;
        }
        // progress is a fraction, so 0.37 is sent as 37 and a NaN, now 1, as 100.
        e.put("percent", rs.progress * 100);

        // 是否收藏
        e.put("is_favorite", news.top);
        // 是否喜爱
        e.put("is_like", news.hot);
        // 是否发表评论
        boolean isComment = news.extras.getBoolean("is_comment", false);
        e.put("is_comment", isComment || news.sticky);
        // 是否举报
        boolean isReport = news.extras.getBoolean("is_report", false);
        e.put("is_report", isReport);
        // 是否点击广告
        boolean clickRecommended = news.extras.getBoolean("click_ad", false);
        e.put("click_ad", clickRecommended);
        e.put("preload", news.hasReadTime() ? 1 : 0);

        e.put("c_count", news.rank);

        // 添加相关新闻
        ArrayList<String> relatedNewsIds = news.extras.getStringArrayList("related_article_id");
        // An empty JSON array is still sent when there are no related ids, so the key is always
        // present.
        JSONArray relatedJsonArray = new JSONArray();
        if (CollectionUtils.isNotEmpty(relatedNewsIds)) {
            for (String id : relatedNewsIds) {
                relatedJsonArray.put(id);
            }
        }
        e.put("related_article_id", relatedJsonArray);
        // Bundle.getInt returns 0 when related_news_count is absent.
        e.put("related_count", news.extras.getInt("related_news_count"));

        e.put("type", e.type);
        e.put("ts_ms", timestamp);
        e.put("article_type", news.template);

        String pushSdk = news.extras.getString("push_sdk");
        // push_sdk is added only when non-empty, so clicks not coming from a push lack the key.
        if (!TextUtils.isEmpty(pushSdk)) {
            e.put("push_sdk", pushSdk);
        }

        e.put("cgroup", news.deepLink);
        e.put("asid", news.coverUrl);
        return e;
    }

    /**
     * 日志上传，负反馈
     *
     * @param newsId 信息id
     * @param reasonsMap 其他原因
     * @return Event
     */
    public static Event notInteresting(String newsId, SparseArray reasonsMap) {
        // Returns null, not an empty event, when newsId is empty or reasonsMap is null.
        Event log = null;
        if (!TextUtils.isEmpty(newsId) && reasonsMap != null) {
            log = new Event("not_interesting");
            log.put("type", "not_interesting");
            log.put("news_id", newsId);
            JSONArray reasons = reasonsToJson(reasonsMap);
            log.put("reason", reasons);
        }
        return log;
    }

    /** 媒体请求事件 */
    public static Event mediaRequest(String articleId, String gaid) {
        Event log = new Event("media_request", 2);
        log.put("type", "media_request");
        log.put("article_id", articleId);
        log.put("gaid", gaid);
        return log;
    }

    /**
     * 分享信息流新闻
     *
     * @param newsId : 新闻id
     * @param shareArea : 分享入口区域
     * @param platform : 分享平台
     * @return 日志
     */
    public static Event share(String newsId, String shareArea, String platform) {
        Event log = new Event("share");
        log.put("type", "share");
        log.put("share_area", shareArea);
        log.put("news_id", newsId);
        log.put("platform", platform);
        return log;
    }

    /**
     * 广告展示事件
     *
     * @param sdk 广告sdk
     * @return 日志
     */
    public static Event appAd(String sdk, String ad_title, String ad_pic_url, String ad_Landing_url) {
        Event log = new Event("app_ad", 2);
        log.put("type", "app_ad");
        log.put("ad_sdk", sdk);
        log.put("ad_title", ad_title);
        log.put("ad_pic_url", ad_pic_url);
        log.put("ad_Landing_url", ad_Landing_url);
        return log;
    }

    /**
     * 刷新事件
     *
     * @param cate : 条目类别
     * @param tag : 刷新方式标识
     * @param duration : 刷新耗时，单位为：毫秒
     * @return Event
     */
    public static Event refresh(String cate, boolean tag, int duration) {
        // Returns null for zero or negative duration. Positive values are capped at 30000 ms, so
        // 45000 becomes 30000, and tag is sent as 1 or 0.
        Event log = null;
        if (duration > 0) {
            log = new Event("refresh");
            log.put("type", "refresh");
            log.put("cate", cate);
            log.put("duration", Math.min(duration, 1000 * 30));
            log.put("tag", tag ? 1 : 0);
        }
        return log;
    }

    /**
     * 不感兴趣原因转Json
     */
    private static JSONArray reasonsToJson(SparseArray reasonsMap) {
        // Keys 0 and 1 replace the stored text with a fixed localized string, key 2 puts a
        // localized prefix before it, and any other key sends the text unchanged. Entries follow
        // SparseArray's ascending key order, and each value must be a String or the cast throws.
        JSONArray array = new JSONArray();
        final int size = reasonsMap.size();
        for (int i = 0; i < size; i++) {
            int key = reasonsMap.keyAt(i);
            String value = (String) reasonsMap.get(key);
            // 按原因编号替换为本地化文案
            if (key == 0) {
                value = BelvaLinApp.getInstance().getString(R.string.ek);
            } else if (key == 1) {
                value = BelvaLinApp.getInstance().getString(R.string.az);
            } else if (key == 2) {
                value = BelvaLinApp.getInstance().getString(R.string.el) + value;
            }
            array.put(value);
        }
        return array;
    }

    /**
     * 广告点击事件
     */
    public static Event appAdClick(String ad_sdk, String ad_Landing_url) {
        Event log = new Event("app_ad_click", 2);
        log.put("type", "app_ad_click");
        log.put("ad_sdk", ad_sdk);
        log.put("ad_Landing_url", ad_Landing_url);
        return log;
    }

    /**
     * 刷列表事件
     *
     * @param cate : 条目类别
     * @param tag : 刷列表方式标识
     * @param duration : 刷新耗时，单位为：毫秒
     * @return Event
     */
    public static Event newsToUi(String cate, boolean tag, int duration) {
        // Same rules as refresh: null for a non-positive duration, capped at 30000 ms.
        Event log = null;
        if (duration > 0) {
            log = new Event("news_to_ui");
            log.put("type", "news_to_ui");
            log.put("cate", cate);
            log.put("duration", Math.min(duration, 1000 * 30));
            log.put("tag", tag ? 1 : 0);
        }
        return log;
    }
}
