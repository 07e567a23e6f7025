package com.belvalin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.belvalin.permissions.PermissionUtils;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports once per install whether the SIM gives the device a phone number. Reads the telephony
 * service, so it runs off the main thread and only with the phone permission.
 */
public class PhoneNumberReporter {

    private static final String PREFS = "phone-config";
    private static final String KEY_REPORTED = "phone_reported";

    public void reportPhoneNumber(Context context) {
        SharedPreferences prefs = PreferencesHelper.getPreferences(context, PREFS);
        // Without the permission the flag stays unset, so a later call that has the permission
        // still reports.
        if (prefs.getBoolean(KEY_REPORTED, false) || !PermissionUtils.hasPhonePermission()) {
            return;
        }
        String number = null;
        // getLine1Number can throw, for example SecurityException; that is reported as no number.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            number = tm != null ? tm.getLine1Number() : null;
        } catch (Exception e) {
            Logger.logError("", "### phone number unavailable: " + e.getMessage());
        }
        Map<String, String> params = new HashMap<>();
        // Only whether a number exists is sent, never the number itself.
        params.put("has_number", String.valueOf(!TextUtils.isEmpty(number)));
        FlurryAgent.logEvent("phone_number", params);
        // Set after the event, so a crash before this line lets a later run report again.
        prefs.edit().putBoolean(KEY_REPORTED, true).apply();
    }
}
