/*
 * Tracks which in-app tips and markers have been shown, using the "tips.config" preferences file.
 * Most entries are plain boolean flags, each with a setter or mark method and a getter. The
 * favourite counter is kept in memory once loaded, and each increment writes it back. Unlike the
 * other configs, this class has no init step.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.app.BelvaLinApp;

/**
 * Created eagerly and reads through the application instance, so it needs no init but requires
 * BelvaLinApp to exist before any call.
 */
public class TipsConfig {

    private static final TipsConfig instance = new TipsConfig();
    /**
     * -1 means not loaded yet; the first incrementFavoriteTimes call loads it from preferences.
     */
    private int favoriteTimes = -1;

    private TipsConfig() {

    }

    public static TipsConfig getInstance() {
        return instance;
    }

    public void setQuickViewTip(boolean isShowed) {
        getPreferences().edit().putBoolean("quick_view_tip", isShowed).apply();
    }

    public void setMobileNetCount(int count) {
        getPreferences().edit().putInt("mobile_net_count", count).apply();
    }

    public SharedPreferences getPreferences() {
        return BelvaLinApp.getInstance().getSharedPreferences("tips.config", Context.MODE_PRIVATE);
    }

    public void setSwipeBackTip(boolean isShow) {
        getPreferences().edit().putBoolean("swipe_back_tip", isShow).apply();
    }

    public void markTipsShown() {
        getPreferences().edit().putBoolean("tips_showed", true).apply();
    }

    public void setFavTip(boolean isShow) {
        getPreferences().edit().putBoolean("fav_tip", isShow).apply();
    }

    public boolean isTipsShown() {
        return getPreferences().getBoolean("tips_showed", false);
    }

    /**
     * The first call loads the stored count, and each call writes count + 1. For example, a stored
     * 3 becomes 4, and the next call writes 5 from memory. Writes to the key made outside this
     * method are not seen after the first load.
     */
    public void incrementFavoriteTimes() {
        if (favoriteTimes == -1) {
            favoriteTimes = getFavoriteTimes();
        }
        getPreferences().edit().putInt("favorite_times", ++favoriteTimes).apply();
    }

    public int getFavoriteTimes() {
        return getPreferences().getInt("favorite_times", 0);
    }

    public int getMobileNetCount() {
        return getPreferences().getInt("mobile_net_count", 0);
    }

    public boolean isQuickViewTip() {
        return getPreferences().getBoolean("quick_view_tip", false);
    }

    public boolean isSwipeBackTip() {
        return getPreferences().getBoolean("swipe_back_tip", false);
    }

    public boolean isFavTip() {
        return getPreferences().getBoolean("fav_tip", false);
    }

    /**
     * Defaults to true, so the tag shows until clearOfflineNewTag stores false.
     */
    public boolean isOfflineNewTag() {
        return getPreferences().getBoolean("offline_new_tag", true);
    }

    public void clearOfflineNewTag() {
        getPreferences().edit().putBoolean("offline_new_tag", false).apply();
    }

    public void markGifLayoutPresent() {
        getPreferences().edit().putBoolean("gif_layout_present", true).apply();
    }

    public boolean isGifLayoutPresent() {
        return getPreferences().getBoolean("gif_layout_present", false);
    }
}
