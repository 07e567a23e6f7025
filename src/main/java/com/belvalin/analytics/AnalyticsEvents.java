/*
 * Turns app actions into Firebase Analytics events. Each public method builds a Bundle of string
 * parameters and passes it through logEvent to the shared FirebaseAnalytics instance from
 * getFirebase. Events without parameters go through logEventOnly with an empty Bundle. Numbers and
 * booleans are stored as their String.valueOf text, so every parameter reaches Firebase as a
 * string. The two media methods also send the same key and value to Flurry as a map. The class
 * also sets Firebase user properties and the user id, and it keeps no state of its own, so the
 * methods can be called in any order.
 */
package com.belvalin.analytics;

import android.os.Bundle;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.newslist.utils.time.CompactTimeFormatter;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsEvents {
    public static final void logQuickReadNewsClick() {
        logEventOnly("click_quickread_news");
    }

    /**
     * The count is stored as decimal text under "number", so 25 articles become "25".
     * logOfflineDownloaded sends the same shape under a different event name.
     */
    public static final void logOfflineDownloadStart(int articleCount) {
        final Bundle bundle = new Bundle();
        putBundleString(bundle, "number", String.valueOf(articleCount));
        logEvent("Offline_download_start", bundle);
    }

    /**
     * Puts one string pair into the bundle, using the second parameter as the key. A null bundle
     * is skipped, so the call does nothing instead of throwing.
     */
    private static final void putBundleString(Bundle bundle, String articleCount, String value) {
        if (bundle != null) {
            bundle.putString(articleCount, value);
        }
    }

    /**
     * All the parameters are built inside one try block, so a failure while reading the item still
     * logs readArticle with whatever was added before the failure. With a null item, the first
     * field access throws, so the event is sent with an empty bundle.
     */
    public static final void logReadArticle(NewsItem item, String from) {
        final Bundle bundle = new Bundle();
        try {
            putBundleString(bundle, "cate", item.channel);
            // A null or empty from falls back to "main".
            putBundleString(bundle, "from", TextUtils.isEmpty(from) ? "main" : from);
            putBundleString(bundle, "source", item.imageUrl);

            final CompactTimeFormatter format = CompactTimeFormatter.getInstance();
            String timeString = String.valueOf(format.elapsedMillis(item.source));
            putBundleString(bundle, "time", timeString);
            // Booleans are sent as "true" or "false".
            putBundleString(bundle, "offline", String.valueOf(item.hasComments));
            putBundleString(bundle, "quickview", String.valueOf(item.isAd()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        logEvent("readArticle", bundle);
    }

    public static final void logQuickViewClick(String position) {
        final Bundle bundle = new Bundle();
        putBundleString(bundle, "position", position);
        logEvent("quickview_click", bundle);
    }

    /**
     * Sends the event with a null bundle, so it carries no parameters. logEventOnly does the same
     * with Bundle.EMPTY.
     */
    public static final void logEvent(String tag) {
        logEvent(tag, null);
    }

    /**
     * Every event in this class reaches Firebase through this call, and attributes may be null.
     */
    public static final void logEvent(String tag, Bundle attributes) {
        getFirebase().logEvent(tag, attributes);
    }

    public static final void logUpdateReceived(String version, String type) {
        final Bundle bundle = new Bundle();
        putBundleString(bundle, "version", version);
        putBundleString(bundle, "type", type);
        logEvent("Update_received", bundle);
    }

    public static final void logShare(String position, String platform, String article_type) {
        final Bundle bundle = new Bundle();
        putBundleString(bundle, "position", position);
        putBundleString(bundle, "platform", platform);
        putBundleString(bundle, "articleType", article_type);
        logEvent("share", bundle);
    }

    /**
     * isPull is sent under the key "tap" as "true" or "false".
     */
    public static final void logGetArticles(String cate, String type, boolean isPull) {
        final Bundle bundle = new Bundle();
        putBundleString(bundle, "cate", cate);
        putBundleString(bundle, "type", type);
        putBundleString(bundle, "tap", String.valueOf(isPull));
        logEvent("getArticles", bundle);
    }

    public static final void logRefreshQuickReadNews(String type, boolean cache0) {
        final Bundle bundle = new Bundle();
        putBundleString(bundle, "type", type);
        putBundleString(bundle, "cache", String.valueOf(cache0));
        logEvent("refresh_quickread_news", bundle);
    }

    public static final void logQuickReadSetting(boolean enable) {
        final Bundle bundle = new Bundle();
        putBundleString(bundle, "enable", String.valueOf(enable));
        logEvent("QuickRead_Setting", bundle);
    }

    /**
     * The popup flag is sent as text. The source argument goes under the key "sdk", as it does in
     * logPushReceived, logAdShow and logAdClick.
     */
    public static final void logPushShow(boolean popup, String pushId, String source, String type) {
        final Bundle bundle = new Bundle();
        putBundleString(bundle, "popup", String.valueOf(popup));
        putBundleString(bundle, "sdk", source);
        putBundleString(bundle, "push_id", pushId);
        putBundleString(bundle, "type", type);
        logEvent("Push_show", bundle);
    }

    public static final void logMark() {
        logEventOnly("mark");
    }

    public static final void logOfflineDownloaded(int articleCount) {
        final Bundle bundle = new Bundle();
        putBundleString(bundle, "number", String.valueOf(articleCount));
        logEvent("Offline_downloaded", bundle);
    }

    public static final void logShield(String reason) {
        final Bundle bundle = new Bundle();
        putBundleString(bundle, "reason", reason);
        logEvent("shield", bundle);
    }

    public static final void logUpdateShow(String version, String type) {
        final Bundle bundle = new Bundle();
        putBundleString(bundle, "version", version);
        putBundleString(bundle, "type", type);
        logEvent("Update_show", bundle);
    }

    public static final void logPushReceived(String source, String pushId, String type) {
        final Bundle bundle = new Bundle();
        putBundleString(bundle, "sdk", source);
        putBundleString(bundle, "push_id", pushId);
        putBundleString(bundle, "type", type);
        logEvent("Push_received", bundle);
    }

    /**
     * Here the type parameter is fixed to "popup", while logUpdateShow and logUpdateReceived take
     * it from the caller. The button flag is sent under click_btn as "true" or "false".
     */
    public static final void logUpdateCancel(String version, boolean clickBtn) {
        final Bundle bundle = new Bundle();
        putBundleString(bundle, "version", version);
        putBundleString(bundle, "type", "popup");
        putBundleString(bundle, "click_btn", String.valueOf(clickBtn));
        logEvent("Update_cancel", bundle);
    }

    public static final void logScreenNewsSetting(boolean isOpen) {
        final Bundle bundle = new Bundle();
        putBundleString(bundle, "enable", String.valueOf(isOpen));
        logEvent("screen_news_setting", bundle);
    }

    public static final void logPushClick(boolean popup, String pushId, String source, String type) {
        final Bundle bundle = new Bundle();
        putBundleString(bundle, "popup", String.valueOf(popup));
        putBundleString(bundle, "sdk", source);
        putBundleString(bundle, "push_id", pushId);
        putBundleString(bundle, "type", type);
        logEvent("Push_click", bundle);
    }

    public static final void logOfflineClickButton() {
        logEventOnly("Offline_click_btn");
    }

    public static final void logLocalCityName(String city) {
        final Bundle bundle = new Bundle();
        putBundleString(bundle, "city", city);
        logEvent("Local_city_name", bundle);
    }

    public static final void logUpdateConfirm(String from, String to) {
        final Bundle bundle = new Bundle();
        putBundleString(bundle, "version", from);
        putBundleString(bundle, "type", to);
        logEvent("Update_confirm", bundle);
    }

    public static final void logPushImageDownloaded(boolean isOk) {
        final Bundle bundle = new Bundle();
        putBundleString(bundle, "success", String.valueOf(isOk));
        logEvent("Push_image_downloaded", bundle);
    }

    public static final void logOfflineShow() {
        logEventOnly("Offline_show");
    }

    public static final void logLocalChoose(String city) {
        final Bundle bundle = new Bundle();
        putBundleString(bundle, "city", city);
        logEvent("Local_choose", bundle);
    }

    /**
     * Sets a Firebase user property. logChannel and logLanguage call this with the keys "channel"
     * and "Lang".
     */
    public static final void setUserProperty(String key, String value) {
        getFirebase().setUserProperty(key, value);
    }

    public static final void logPullImageDownloaded(boolean isOk) {
        final Bundle bundle = new Bundle();
        putBundleString(bundle, "success", String.valueOf(isOk));
        logEvent("Pull_image_downloaded", bundle);
    }

    public static final void logPushImageDownloadStart() {
        logEventOnly("Push_image_download_start");
    }

    public static final void logLocalIpDone(String city) {
        final Bundle bundle = new Bundle();
        putBundleString(bundle, "city", city);
        logEvent("Local_Ip_done", bundle);
    }

    public static final void logYoutubeLoad(boolean client) {
        final Bundle bundle = new Bundle();
        putBundleString(bundle, "client", String.valueOf(client));
        logEvent("Youtube_load", bundle);
    }

    public static final void logPullReceived() {
        logEventOnly("Pull_received");
    }

    public static final void logAdShow(String source) {
        final Bundle bundle = new Bundle();
        putBundleString(bundle, "sdk", source);
        logEvent("Ad_Show", bundle);
    }

    public static final void logYoutubePlay(boolean client) {
        final Bundle bundle = new Bundle();
        putBundleString(bundle, "client", String.valueOf(client));
        logEvent("Youtube_play", bundle);
    }

    public static final void logPullImageDownloadStart() {
        logEventOnly("Pull_image_download_start");
    }

    public static final void logAdClick(String source) {
        final Bundle bundle = new Bundle();
        putBundleString(bundle, "sdk", source);
        logEvent("Ad_Click", bundle);
    }

    public static final void logPullShow() {
        logEventOnly("Pull_show");
    }

    public static final void logGifLoad(String type) {
        final Bundle bundle = new Bundle();
        putBundleString(bundle, "type", type);
        logEvent("Gif_load", bundle);
    }

    public static final void logPullClick() {
        logEventOnly("Pull_click");
    }

    public static final void logGifPlay(String type) {
        final Bundle bundle = new Bundle();
        putBundleString(bundle, "type", type);
        logEvent("Gif_play", bundle);
    }

    public static final void logLocalGpsStart() {
        logEventOnly("Local_GPS_start");
    }

    /**
     * The type becomes part of the event name rather than a parameter, so type "push" is logged as
     * "QuickRead_Open_push" and each distinct type counts as its own event.
     */
    public static final void logQuickReadOpen(String type) {
        logEventOnly("QuickRead_Open_" + type);
    }

    public static final void logLocalGpsDone() {
        logEventOnly("Local_GPS_done");
    }

    /**
     * Reports the same where value twice: once to Firebase through logEvent and once to Flurry as
     * a one-entry map. The bundle is written directly rather than through putBundleString, which
     * changes nothing here because the bundle was just created.
     */
    public static final void logMediaFollow(String from) {
        final Bundle bundle = new Bundle();
        bundle.putString("where", from);
        logEvent("Media_follow", bundle);
        final Map<String, String> params = new HashMap<>();
        params.put("where", from);
        FlurryAgent.logEvent("Media_follow", params);
    }

    public static final void logLocalIpStart() {
        logEventOnly("Local_Ip_start");
    }

    /**
     * Uses the same Firebase-plus-Flurry pattern as logMediaFollow, under the event name
     * Media_view.
     */
    public static final void logMediaView(String from) {
        final Bundle bundle = new Bundle();
        bundle.putString("where", from);
        logEvent("Media_view", bundle);
        final Map<String, String> params = new HashMap<>();
        params.put("where", from);
        FlurryAgent.logEvent("Media_view", params);
    }

    public static final void logWeatherShow() {
        logEventOnly("Weather_show");
    }

    /**
     * Stores the channel as a user property rather than as an event parameter.
     */
    public static final void logChannel(String channel) {
        setUserProperty("channel", channel);
    }

    public static final void logWeatherClick() {
        logEventOnly("Weather_click");
    }

    /**
     * Same as logChannel, under the user property key "Lang".
     */
    public static final void logLanguage(String language) {
        setUserProperty("Lang", language);
    }

    public static final void logCommentEdit() {
        logEventOnly("Comment_edit");
    }

    /**
     * Used by every parameterless event method. Bundle.EMPTY is a shared immutable empty bundle,
     * so no bundle is allocated per call.
     */
    public static final void logEventOnly(String event) {
        logEvent(event, Bundle.EMPTY);
    }

    public static final void logCommentLoginShow() {
        logEventOnly("Comment_login_show");
    }

    public static final void logCommentLoginClick() {
        logEventOnly("Comment_login_click");
    }

    public static final void logCommentSend() {
        logEventOnly("Comment_send");
    }

    public static final void logHotNews24() {
        logEventOnly("Hot_news_24");
    }

    /**
     * Sets the Firebase user id to the device id from com.belvalin.config.AppConfig, which is a
     * different type from the AppConfig interface in com.belvalin.app.config.
     */
    public static final void syncUserId() {
        getFirebase().setUserId(com.belvalin.config.AppConfig.getInstance().getDeviceUniqueId());
    }

    /**
     * Looks up the Firebase instance from the application object on each call.
     * FirebaseAnalytics.getInstance returns one shared instance, so nothing needs caching here.
     */
    private static FirebaseAnalytics getFirebase() {
        return FirebaseAnalytics.getInstance(BelvaLinApp.getInstance());
    }
}
