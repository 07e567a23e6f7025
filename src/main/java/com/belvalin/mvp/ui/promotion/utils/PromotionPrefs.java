/*
 * Stores promotion settings in the private "prom_config" SharedPreferences file; every setter
 * writes with apply(), which returns before the write reaches disk. savePromotion maps fields of a
 * server response to these keys, and setPromotionEnabled posts an event whenever the promotion
 * switch changes. The anonymous-user flag is also cached in a static field once it reads true.
 */
package com.belvalin.mvp.ui.promotion.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.event.ActionMessage;
import com.belvalin.social.impl.AdNetworkSetup;
import com.belvalin.utils.LanguageManager;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public final class PromotionPrefs {

    /**
     * Once true it stays true for the rest of the process; while false, every call rereads the
     * prefs.
     */
    static boolean anonymousUserCache = false;

    public static void setLoginCash(int loginCash) {
        getPrefs().edit().putInt("login_cash", loginCash).apply();
    }

    public static void setCheckinUrl(String checkinUrl) {
        if (!TextUtils.isEmpty(checkinUrl)) {
            getPrefs().edit().putString("prom_checkinurl", checkinUrl).apply();
        }
    }

    /**
     * Accepts the response itself or one wrapping a "promotion" object; for example
     * {"promotion":{"live":true,"join_cash":80}} stores login cash 80 and turns the switch on.
     */
    public static void savePromotion(JSONObject data) {
        if (data != null) {

            // If "promotion" is present but is not an object, data becomes null and nothing is
            // stored.
            if (data.has("promotion")) {
                data = data.optJSONObject("promotion");
            }

            if (data != null) {
                // A missing join_cash stores 50, and a missing live turns the switch off.
                setLoginCash(data.optInt("join_cash", 50));
                setPromotionEnabled(data.optBoolean("live"));

                Log.e("", "### save promotion : " + data);

                // A missing p_name stores an empty string, replacing any earlier name; the image
                // is updated only when an avatar object is present.
                setParentName(data.optString("p_name"));
                JSONObject avatarObj = data.optJSONObject("avatar");
                if (avatarObj != null) {
                    setParentImg(avatarObj.optString("thumbnail", ""));
                }
            }
        }
    }

    /**
     * The old value is read before writing, so the event is posted only when the value really
     * changes, for example false to true, and not on repeated equal saves.
     */
    public static void setPromotionEnabled(boolean openPromotion) {
        boolean lastValue = isPromotionEnabled();
        getPrefs().edit().putBoolean("prom_switch", openPromotion).apply();

        if (lastValue != openPromotion) {
            EventBus.getDefault().post(ActionMessage.ofFlag(openPromotion));
        }
    }

    /**
     * All three must hold: Facebook connected, switch on, and language English or Hindi.
     */
    public static boolean isPromotionUsable() {
        boolean bindFacebbok = AdNetworkSetup.isFacebookConnected();
        boolean enable = isPromotionEnabled();

        Log.e("", "### has facebook : " + bindFacebbok + ", promotion enable : " + enable + ", language : " + LanguageManager.getInstance().getLanguageId(BelvaLinApp.getInstance()));

        return bindFacebbok && enable && LanguageManager.getInstance().isEnglishOrHindi();
    }

    public static void setParentName(String parentName) {
        getPrefs().edit().putString("prom_parent_name", parentName).apply();
    }

    public static void setShowPromGuide(boolean showPromGuide) {
        getPrefs().edit().putBoolean("show_prom_guide", showPromGuide).apply();
    }

    public static boolean isPromotionEnabled() {
        return getPrefs().getBoolean("prom_switch", false);
    }

    public static String getCheckinUrl() {
        // Until a non-empty URL has been saved, the built-in default URL is returned.
        return getPrefs().getString("prom_checkinurl", "https://cdn.example/p/index.html?");
    }


    public static void setParentImg(String partenImg) {
        getPrefs().edit().putString("prom_parent_img", partenImg).apply();
    }

    public static void setShouldShowPromGuide(boolean shouldShowPromGuide) {
        getPrefs().edit().putBoolean("should_show_prom_guide", shouldShowPromGuide).apply();
    }

    private static SharedPreferences getPrefs() {
        return BelvaLinApp.getInstance().getSharedPreferences("prom_config", Context.MODE_PRIVATE);
    }

    public static int getLoginCash() {
        return getPrefs().getInt("login_cash", 50);
    }

    public static void setFirstInCheckin(boolean first) {
        getPrefs().edit().putBoolean("first_in_checkin", first).apply();
    }

    public static boolean isShowPromGuide() {
        return getPrefs().getBoolean("show_prom_guide", false);
    }

    public static boolean isShouldShowPromGuide() {
        return getPrefs().getBoolean("should_show_prom_guide", false);
    }

    public static String getParentName() {
        return getPrefs().getString("prom_parent_name", "");
    }

    public static String getParentImg() {
        return getPrefs().getString("prom_parent_img", "");
    }

    /**
     * Defaults to true, so a fresh install counts as the first visit until set otherwise.
     */
    public static boolean isFirstInCheckin() {
        return getPrefs().getBoolean("first_in_checkin", true);
    }

    public static void setAnonymousUser() {
        getPrefs().edit().putBoolean("prom_anonymous_user", true).apply();
    }

    public static boolean isAnonymousUser() {
        if (anonymousUserCache) {
            return anonymousUserCache;
        } else {
            anonymousUserCache = getPrefs().getBoolean("prom_anonymous_user", false);
            return anonymousUserCache;
        }
    }


    /**
     * Reads then writes without locking, so concurrent calls may each store the same incremented
     * value.
     */
    public static void incrementPromTimes() {
        int times = getPromTimes();
        getPrefs().edit().putInt("prom_times", times + 1).apply();
    }

    /**
     * Reset stores 3, which is above the threshold of hasFewPromTimes, so it returns false right
     * after a reset.
     */
    public static void resetPromTimes() {
        int times = 3;
        getPrefs().edit().putInt("prom_times", times).apply();
    }

    private static int getPromTimes() {
        return getPrefs().getInt("prom_times", 0);
    }

    /**
     * True from the default of 0 up to 2; after three increments from a fresh install the count
     * reaches 3 and this returns false.
     */
    public static boolean hasFewPromTimes() {
        return getPromTimes() <= 2;
    }
}
