/*
 * Stand-in for AppsFlyer's attribution SDK AppsFlyerLib (not served). Nothing is sent to AppsFlyer:
 * the device ids and dev key are kept, and the session and in-app events tracked after
 * startTracking are written to logcat (tag "AppsFlyer").
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String imei;
    private String androidId;
    private String devKey;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public synchronized void setImeiData(String imei) {
        this.imei = imei;
    }

    public synchronized void setAndroidIdData(String androidId) {
        this.androidId = androidId;
    }

    public synchronized void startTracking(Application application, String devKey) {
        this.devKey = devKey;
        Log.i(TAG, "tracking started for " + application.getPackageName() + " (android id "
                + androidId + ", imei " + imei + ")");
    }

    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (devKey == null) {
            Log.w(TAG, "event before startTracking: " + eventName);
            return;
        }
        Log.i(TAG, "event " + eventName + " " + eventValues);
    }

    public synchronized void reportTrackSession(Context context) {
        if (devKey == null) {
            return;
        }
        Log.i(TAG, "session");
    }
}
