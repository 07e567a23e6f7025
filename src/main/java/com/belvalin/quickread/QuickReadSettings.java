/*
 * Persists quick-read state in the private notify.pref preferences: the last refresh time, a cache
 * index, one news id and a vibration flag. init must run once with a Context before getInstance
 * returns anything but null.
 */
package com.belvalin.quickread;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.config.DynamicConfig;

public final class QuickReadSettings {
    private static QuickReadSettings instance;
    private Context context;
    /**
     * In-memory copy of last_refresh_ts shared by all callers: 0 means not yet read, and -1 means
     * none is stored.
     */
    private static volatile long lastRefreshTime = 0;

    private QuickReadSettings() {
    }

    public static QuickReadSettings getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new QuickReadSettings();
            instance.context = context;
        }
    }

    private long loadRefreshTime() {
        // Only a positive cached value skips the read, so a cached -1 reads the preferences again
        // on each call.
        if (lastRefreshTime > 0) {
            return lastRefreshTime;
        }

        lastRefreshTime = getPreferences().getLong("last_refresh_ts", -1);
        return lastRefreshTime;
    }

    public void setLastCacheIndex(long id) {
        getPreferences().edit().putLong("last_cache_index", id).apply();
    }

    public void setOnlyNewsId(String id) {
        getPreferences().edit().putString("only_news_id", id).commit();
    }

    public void setFirstVibrate(boolean vibrate) {
        getPreferences().edit().putBoolean("frist_vibrate", vibrate).commit();
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences("notify.pref", Context.MODE_PRIVATE);
    }

    /**
     * Returns 0 when the key is absent or reading it throws, for example when the stored value is
     * not a long.
     */
    public long getLastCacheIndex() {
        try {
            return getPreferences().getLong("last_cache_index", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public boolean isFirstVibrate() {
        return getPreferences().getBoolean("frist_vibrate", false);
    }

    public String getOnlyNewsId() {
        return getPreferences().getString("only_news_id", "");
    }

    public void markRefreshed() {
        lastRefreshTime = System.currentTimeMillis();
        getPreferences().edit().putLong("last_refresh_ts", lastRefreshTime).apply();
    }

    /**
     * Example: with a delay of 600000 and a refresh 5 minutes ago, 300000 is not greater, so the
     * result is false. With no stored time, loadRefreshTime gives -1, so any smaller delay is
     * exceeded.
     */
    public boolean shouldRefresh() {
        return lastRefreshTime == -1
                || System.currentTimeMillis() - loadRefreshTime()
                > DynamicConfig.getInstance().getQuickReadDelay();
    }

    public void resetRefresh() {
        // Resetting to 0 makes the next read load from preferences, which then yields -1.
        lastRefreshTime = 0;
        getPreferences().edit().remove("last_refresh_ts").apply();
    }
}
