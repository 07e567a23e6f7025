/*
 * Stores a deferred deep link string in the "deeplink-config" preferences file. getInstance
 * returns null until init has created the instance.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;

public class DeepLinkConfig {

    private static DeepLinkConfig instance;
    private Context context;

    private DeepLinkConfig() {
    }

    public static DeepLinkConfig getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new DeepLinkConfig();
            instance.context = context;
        }
    }

    /**
     * Uses commit, so the link is on disk before this returns.
     */
    public void setDeferredLink(String link) {
        getPreferences().edit().putString("deferred-link", link).commit();
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences("deeplink-config", Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when no link has been stored.
     */
    public String getDeferredLink() {
        return getPreferences().getString("deferred-link", "");
    }
}
