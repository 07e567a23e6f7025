/*
 * Stores three flags in the "permission-config" preferences file, one each for phone, GPS and
 * contacts permission. Each flag defaults to false, and its setter sets it to true. No method here
 * sets a flag back to false. getInstance returns null until init has run.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;

public class PermissionConfig {

    private static PermissionConfig INSTANCE;
    private Context context;

    private PermissionConfig() {
    }

    public static PermissionConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Only the first call creates the instance and keeps its context.
     */
    public static void init(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new PermissionConfig();
            INSTANCE.context = context;
        }
    }


    public SharedPreferences getPreferences() {
        return context.getSharedPreferences("permission-config", Context.MODE_PRIVATE);
    }

    public void setPhonePermission() {
        getPreferences().edit().putBoolean("p_phone", true).apply();
    }

    public boolean isPhonePermission() {
        return getPreferences().getBoolean("p_phone", false);
    }

    public void setGpsPermission() {
        getPreferences().edit().putBoolean("p_gps", true).apply();
    }

    public boolean isGpsPermission() {
        return getPreferences().getBoolean("p_gps", false);
    }

    public void setContactsPermission() {
        getPreferences().edit().putBoolean("p_contacts", true).apply();
    }

    public boolean isContactsPermission() {
        return getPreferences().getBoolean("p_contacts", false);
    }
}
