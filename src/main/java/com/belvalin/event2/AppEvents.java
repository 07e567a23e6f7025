/*
 * Static factories for app-level statistics Events: usage duration, font size, push, lock-screen
 * news and no-picture mode. Helpers also write flags into a NewsItem's extras bundle. Each factory
 * builds a fresh Event, copies its session id and type into the JSON data, and adds a date from
 * today() and/or a timestamp in seconds. share delegates to ClickEvents.share.
 */
package com.belvalin.event2;

import android.text.TextUtils;

import com.belvalin.beans.NewsItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AppEvents {

    /**
     * SimpleDateFormat is not thread-safe, which is why today() is synchronized.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * @return 当前时间戳（秒）
     */
    public static long currentTimeSeconds() {
        // Integer division truncates, so 12999 ms gives 12 s.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 用户使用App的时长，单位 s，最大值14400
     */
    public static Event duration(long duration) {
        Event e = new Event();
        e.type = "duration";
        e.put("session_id", e.sessionId);
        // Longer values are clamped, so 20000 s is recorded as 14400 (4 × 60 × 60).
        e.put("duration", Math.min(duration, 4 * 60 * 60));
        e.put("date", today());
        e.put("type", e.type);
        return e;
    }

    public static Event fontSize(String fontSize) {
        // Unlike duration and push, this event carries no date field, only a seconds timestamp.
        Event event = new Event("font_size");
        event.put("session_id", event.sessionId);
        event.put("type", "font_size");
        event.put("size", fontSize);
        event.put("ts", currentTimeSeconds());
        return event;
    }

    public static Event push(String pushSdk, String pushId) {
        Event e = new Event();
        e.type = "push";
        e.put("session_id", e.sessionId);
        e.put("date", today());
        e.put("push_sdk", pushSdk);
        e.put("push_id", pushId);
        e.put("type", e.type);
        e.put("ts", currentTimeSeconds());
        return e;
    }

    public static Event share(String newsId, String shareArea, String platform) {
        return ClickEvents.share(newsId, shareArea, platform);
    }

    /**
     * 无图模式
     */
    public static Event noPicMode(boolean noPic) {
        Event e = new Event("no_pic_mode");
        e.put("type", "no_pic_mode");
        e.put("session_id", e.sessionId);
        e.put("no_pic", noPic);
        e.put("ts", currentTimeSeconds());
        return e;
    }

    /**
     * Does nothing when the item, its extras bundle or the key is missing; ClickEvents.click later
     * reads keys such as related_article_id from these extras.
     */
    public static void putStringList(NewsItem item, String key, ArrayList value) {
        if (item == null || item.extras == null || TextUtils.isEmpty(key)) return;
        item.extras.putStringArrayList(key, value);
    }

    /**
     * Same guards as putStringList; ClickEvents.click reads flags such as is_comment, is_report
     * and click_ad back and treats absent keys as false.
     */
    public static void putBoolean(NewsItem item, String key, boolean value) {
        if (item == null || item.extras == null || TextUtils.isEmpty(key)) return;
        item.extras.putBoolean(key, value);
    }

    /**
     * @param pushShowType push 显示类型
     */
    public static Event pushShowType(String pushId, String pushShowType) {
        Event e = new Event();
        e.type = "push_show_type";
        e.put("session_id", e.sessionId);
        e.put("date", today());
        e.put("push_show_type", pushShowType);
        e.put("push_id", pushId);
        e.put("type", e.type);
        e.put("ts", currentTimeSeconds());
        return e;
    }

    /**
     * Falls back to the string unknown when the formatted text is empty or has no dash.
     */
    private static synchronized String today() {
        String today = DATE_FORMAT.format(new Date());
        return (TextUtils.isEmpty(today) || !today.contains("-")) ? "unknown" : today;
    }

    public static Event pushQr(String newsId, String pushQrAction) {
        Event e = new Event();
        e.type = "push_qr";
        e.put("session_id", e.sessionId);
        e.put("date", today());
        e.put("push_qr_action", pushQrAction);
        e.put("news_id", newsId);
        e.put("type", e.type);
        e.put("ts", currentTimeSeconds());
        return e;
    }

    /**
     * @param newsId 信息id, 有就上报, 没有就不上报这个字段
     * @param screenNewsAction 锁屏新闻的操作
     */
    public static Event newsLockScreen(String newsId, String screenNewsAction) {
        // A null newsId makes JSONObject.put remove the key, which is how the field is left out.
        Event e = new Event();
        e.type = "news_lock_screen";
        e.put("session_id", e.sessionId);
        e.put("date", today());
        e.put("scr_news_action", screenNewsAction);
        e.put("news_id", newsId);
        e.put("type", e.type);
        e.put("ts", currentTimeSeconds());
        return e;
    }
}
