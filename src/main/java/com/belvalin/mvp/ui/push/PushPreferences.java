/*
 * Wraps a private shared-preferences file named "push-config" holding the pull push ids, the last
 * update-check time, two current/last token pairs and the need_pull flag. init must run before
 * getInstance returns anything. Each accessor reopens the preferences through the stored context
 * and writes with apply, which persists asynchronously.
 */
package com.belvalin.mvp.ui.push;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPreferences {
    private Context context;

    private static PushPreferences instance;

    private PushPreferences() {
    }

    /**
     * Returns null until init has run.
     */
    public static PushPreferences getInstance() {
        return instance;
    }

    /**
     * Only the first init takes effect; later contexts are ignored.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new PushPreferences();
            instance.context = context;
        }
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences("push-config", Context.MODE_PRIVATE);
    }

    public void setPullPushId(String id) {
        getPreferences().edit().putString("pull-push-id", id).apply();
    }

    public String getPullPushId() {
        return getPreferences().getString("pull-push-id", null);
    }

    public void setOfflinePullPushId(String id) {
        getPreferences().edit().putString("offline-pull-push-id", id).apply();
    }

    public String getOfflinePullPushId() {
        return getPreferences().getString("offline-pull-push-id", null);
    }

    public void updateTime() {
        getPreferences().edit().putLong("update-time", System.currentTimeMillis()).apply();
    }

    public long getUpdateTime() {
        // With no stored value this returns the current time, so an elapsed-time check against it
        // sees about zero.
        return getPreferences().getLong("update-time", System.currentTimeMillis());
    }

    public void setGcmToken(String token) {
        getPreferences().edit().putString("gcm_token", token).apply();
    }

    public String getGcmToken() {
        // Tokens default to an empty string, while the pull ids default to null.
        return getPreferences().getString("gcm_token", "");
    }

    public void setLastGcmToken(String token) {
        getPreferences().edit().putString("last_gcm_token", token).apply();
    }

    public String getLastGcmToken() {
        return getPreferences().getString("last_gcm_token", "");
    }

    public void setXiaomiToken(String token) {
        getPreferences().edit().putString("xiaomi_token", token).apply();
    }

    public String getXiaomiToken() {
        return getPreferences().getString("xiaomi_token", "");
    }

    public void setLastXiaomiToken(String token) {
        getPreferences().edit().putString("last_xiaomi_token", token).apply();
    }

    public String getLastXiaomiToken() {
        return getPreferences().getString("last_xiaomi_token", "");
    }


    public boolean isNeedPull() {
        // Reads false until markNeedPull stores true.
        return getPreferences().getBoolean("need_pull", false);
    }

    public void markNeedPull() {
        getPreferences().edit().putBoolean("need_pull", true).apply();
    }
}
