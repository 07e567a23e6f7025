package com.belvalin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens a named SharedPreferences file that only this app can read.
 */
public final class PreferencesHelper {

    private PreferencesHelper() {
    }

    public static SharedPreferences getPreferences(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }
}
