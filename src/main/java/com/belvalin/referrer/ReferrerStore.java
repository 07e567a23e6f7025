/*
 * Stores the install referrer in private shared preferences and reads it back, preferring the
 * value that ReferrerReceiver currently holds. getPrefs opens the preferences once and reuses that
 * instance afterwards, so the context passed on the first call decides which preferences are used.
 * saveReferrer writes the value, and markReferrerSent sets a flag in the same file.
 */
package com.belvalin.referrer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvalin.receiver.ReferrerReceiver;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class ReferrerStore {

    static SharedPreferences prefs;

    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private static String referrer = "";

    /**
     * The static referrer field is overwritten on every call, so it only mirrors the latest
     * lookup. The method returns "" when neither source has a value.
     */
    public static String getReferrer(Context context) {
        // prefer the referrer held by the receiver, fall back to the stored one
        referrer = ReferrerReceiver.getReferrer();

        if (TextUtils.isEmpty(referrer))
        {
            referrer = getPrefs(context).getString("install_referrer", "");
        }
        return referrer;
    }
    public static void saveReferrer(Context context, String referrer) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("install_referrer", referrer);
        // apply updates the in-memory values at once and writes them to disk in the background.
        editor.apply();
    }

    public static void markReferrerSent(Context context) {
        getPrefs(context).edit().putBoolean("referrer_sent", true).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null)
            prefs = context.getSharedPreferences("avazu.config", Context.MODE_PRIVATE);
        return prefs;
    }
}
