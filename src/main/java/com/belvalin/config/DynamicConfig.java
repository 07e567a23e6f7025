/*
 * Holds server-driven settings in the "dynamic-config" preferences file. Some of them are also
 * cached in fields, static or per instance, which are filled on first read or updated by their
 * setters. Per-language flags use the language id as a key prefix. init must run first, because
 * every read and write goes through the stored context.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.utils.CollectionUtils;
import com.belvalin.utils.LanguageManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DynamicConfig {

    private static DynamicConfig instance;
    private Context context;
    /**
     * An empty list means not loaded, and getCelebrate then reloads it from preferences.
     */
    private List celebrateList = new ArrayList();
    private String commentTips = "";
    /**
     * 0 means not loaded. The value is held in milliseconds.
     */
    private static long quickReadDelay = 0L;
    private static String adImageUrl = "";

    /**
     * -1 means not loaded; getPreloadExpiredTime fills it.
     */
    private int preloadExpiredTime = -1;
    public static boolean preload = false;
    private boolean autoPlayGif = false;

    private DynamicConfig() {
    }

    public static DynamicConfig getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new DynamicConfig();
            instance.initFromContext(context);
        }
    }

    private void initFromContext(Context context) {
        this.context = context;
        this.autoPlayGif = getPreferences().getBoolean("auto_play_gif", false);
    }

    /**
     * Any language other than "en" or "hi", compared without regard to case, counts as other.
     */
    private static boolean isOtherLanguage(String language) {
        return !language.equalsIgnoreCase("en") &&
                !language.equalsIgnoreCase("hi");
    }

    public void setOfflinePerCount(int offlinePerCount) {
        getPreferences().edit().putInt("offline_per_count", offlinePerCount).apply();
    }

    /**
     * Negative values are ignored, and the previous stored time is kept.
     */
    public void setSplashWaitTime(long splashWaitTime) {
        Log.e("", "### ad wait time : " + splashWaitTime);
        if (splashWaitTime >= 0) {
            getPreferences().edit().putLong("splash_wait_time", splashWaitTime).apply();
        }
    }

    public void setImageSize(String imageSize) {
        getPreferences().edit().putString("image_size", imageSize).apply();
    }

    public void setHiddenOffline(String language, boolean hiddenOffline) {
        getPreferences().edit().putBoolean(language + "-hidden_offline", hiddenOffline).apply();
    }

    /**
     * Stored as a string set, so duplicates and order are lost on disk. The in-memory list keeps
     * them until it is reloaded.
     */
    public void setCelebrate(List celebrates) {
        getPreferences().edit().putStringSet("celebrate", new HashSet<String>(celebrates)).apply();
        celebrateList = celebrates;
    }

    public void setShowAttitude(boolean show) {
        getPreferences().edit().putBoolean("show_attitude", show).apply();
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences("dynamic-config", Context.MODE_PRIVATE);
    }

    public void setPreloadExpiredTime(int preloadExpiredTime) {
        this.preloadExpiredTime = preloadExpiredTime;
        getPreferences().edit().putInt("preload_expired_time", preloadExpiredTime).apply();
    }

    public void setSplashShowTime(long splashShowTime) {
        Log.e("", "### ad show time : " + splashShowTime);
        if (splashShowTime >= 0) {
            getPreferences().edit().putLong("splash_show_time_sec", splashShowTime).apply();
        }
    }

    public void setImageUrl(String imageUrl) {
        getPreferences().edit().putString("image_url", imageUrl).apply();
    }

    public void setNewsIn24h(String language, boolean newsIn24h) {
        getPreferences().edit().putBoolean(language + "-news_in_24h", newsIn24h).apply();
    }

    public void setShowInterest(boolean show) {
        getPreferences().edit().putBoolean("show_interest", show).apply();
    }

    public String getImageUrl() {
        // Defaults to null, unlike the other URL getters, which return "".
        return getPreferences().getString("image_url", null);
    }

    public void setQuickReadDelay(int delay) {
        // Converts minutes to milliseconds in int arithmetic, for example 10 to 600000. Delays
        // above 35791 minutes wrap before the value is widened to long.
        quickReadDelay = delay * 60 * 1000;
        getPreferences().edit().putLong("quickread_delay_time", quickReadDelay).apply();
    }

    public void setCommentTips(String commentTips) {
        this.commentTips = commentTips;
        getPreferences().edit().putString("comment_tips", commentTips).apply();
    }

    public void setPushFromQr(boolean pushFromQr) {
        Log.e("###config", "need_push: " + pushFromQr);
        getPreferences().edit().putBoolean("push_from_qr", pushFromQr).apply();
    }

    /**
     * Serves the cached list when it is non-empty. Otherwise it rebuilds the list from the stored
     * set on each call, and the stored set is empty when nothing was saved.
     */
    public List getCelebrate() {
        if (CollectionUtils.isNotEmpty(celebrateList)) {
            return celebrateList;
        }
        Set<String> tempList = getPreferences().getStringSet("celebrate", new HashSet<String>());
        celebrateList = new ArrayList(tempList);
        return celebrateList;
    }

    public void setLockScreenNews(boolean lockScreenNews) {
        Log.e("###config", "lock_screen_news: " + lockScreenNews);
        getPreferences().edit().putBoolean("lock_screen_news", lockScreenNews).apply();
    }

    public boolean isNewsIn24h(String language) {
        return getPreferences().getBoolean(language + "-news_in_24h", false);
    }

    /**
     * A non-empty field wins; otherwise the stored tips are read, with "" as the fallback.
     */
    public String getCommentTips() {
        return !TextUtils.isEmpty(commentTips) ? commentTips :
                getPreferences().getString("comment_tips", "");
    }

    public void setAdImageUrl(String adImageUrl) {
        getPreferences().edit().putString("ad_image_url", adImageUrl).apply();
        this.adImageUrl = adImageUrl;
    }

    public void setPushWithPopup(boolean pushWithPopup) {
        Log.e("###config", "push_with_popup: " + pushWithPopup);
        getPreferences().edit().putBoolean("push_with_popup", pushWithPopup).apply();
    }

    public int getOfflinePerCount() {
        // Falls back to ApiEndpoints.pageSize when no count has been stored.
        return getPreferences().getInt("offline_per_count", ApiEndpoints.pageSize);
    }

    public void setJsUrl(String jsUrl) {
        getPreferences().edit().putString("js_url", jsUrl).apply();
    }

    public void setPreload(boolean preload) {
        this.preload = preload;
        getPreferences().edit().putBoolean("preload", preload).apply();
    }

    public void setCssUrl(String cssUrl) {
        getPreferences().edit().putString("css_url", cssUrl).apply();
    }

    public void setAutoPlayGif(boolean autoPlay) {
        getPreferences().edit().putBoolean("auto_play_gif", autoPlay).apply();
        this.autoPlayGif = autoPlay;
    }

    public boolean isShowAttitude() {
        return getPreferences().getBoolean("show_attitude", false);
    }

    public void setSplashAdEnable(boolean splashAdEnable) {
        getPreferences().edit().putBoolean("splash_ad_enable", splashAdEnable).apply();
    }

    public boolean isShowInterest() {
        return getPreferences().getBoolean("show_interest", false);
    }

    public boolean isPushFromQr() {
        return getPreferences().getBoolean("push_from_qr", false);
    }

    public boolean isLockScreenNews() {
        return getPreferences().getBoolean("lock_screen_news", false);
    }

    public boolean isPushWithPopup() {
        return getPreferences().getBoolean("push_with_popup", true);
    }

    /**
     * The default depends on the language. For "fr" the flag is true unless set, while "en" and
     * "hi" default to false.
     */
    public boolean isHiddenOffline() {
        String language = LanguageManager.getInstance().getLanguageId(BelvaLinApp.getInstance());
        return getPreferences().getBoolean(language + "-hidden_offline", isOtherLanguage(language));
    }

    /**
     * Only a false value triggers a reread. Once preload is true, it stays true in memory even if
     * the preference later becomes false.
     */
    public boolean shouldPreload() {
        if (!preload) {
            preload = getPreferences().getBoolean("preload", false);
        }
        Log.e("", "### should preload news : " + preload);
        return preload;
    }

    public int getPreloadExpiredTime() {
        if (preloadExpiredTime < 0) {
            // Defaults to 12 * 60 * 60 = 43200. A negative stored value causes a reread on each
            // call.
            preloadExpiredTime = getPreferences().getInt("preload_expired_time", 12 * 60 * 60);
        }
        return preloadExpiredTime;
    }

    public long getQuickReadDelay() {
        if (quickReadDelay == 0L) {
            // Defaults to 10 * 60 * 1000 = 600000 ms. A stored 0 causes a reread on each call.
            quickReadDelay = getPreferences().getLong("quickread_delay_time", 10 * 60 * 1000);
        }
        return quickReadDelay;
    }

    /**
     * Only false is reread from preferences, so a true value is served from memory.
     */
    public boolean isAutoPlayGif() {
        if (this.autoPlayGif) {
            return this.autoPlayGif;
        }
        this.autoPlayGif = getPreferences().getBoolean("auto_play_gif", false);
        return this.autoPlayGif;
    }

    public String getJsUrl() {
        return getPreferences().getString("js_url", "");
    }

    public String getCssUrl() {
        return getPreferences().getString("css_url", "");
    }

    public boolean isSplashAdEnable() {
        return getPreferences().getBoolean("splash_ad_enable", false);
    }

    public int getSplashWaitTime() {
        // Stored as long and cast to int. It defaults to 100 when unset.
        return (int) getPreferences().getLong("splash_wait_time", 100);
    }

    public int getSplashShowTime() {
        // Defaults to 1 when unset.
        return (int) getPreferences().getLong("splash_show_time_sec", 1);
    }

}
