/*
 * Wraps the AppsFlyer tracker behind static methods that share one initialized flag: init starts
 * tracking once, and trackEvent and reportSession call init first when it has not run, so callers
 * need no set-up order. The two device identifiers are passed to the tracker only when the phone
 * permission is granted.
 */
package com.belvalin.analytics2;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.permissions.PermissionUtils;
import com.belvalin.utils.DeviceUtils;

import java.util.Map;

public class Analytics {

    private static boolean initialized = false;

    public final static void init(Context context) {
        if (!initialized) {
            if (PermissionUtils.hasPhonePermission()) {
                AppsFlyerLib.getInstance().setImeiData(DeviceUtils.getDeviceId(context));
                AppsFlyerLib.getInstance().setAndroidIdData(DeviceUtils.getAndroidId(context));
            }
            AppsFlyerLib.getInstance().startTracking(BelvaLinApp.getInstance(), "YOUR_APPSFLYER_DEV_KEY");
            // The flag is set before reportSession runs; otherwise reportSession would still see
            // it false, call init again and recurse without end.
            initialized = true;
            reportSession(context);
        }
    }

    public final static void trackEvent(Context context, String eventName, Map eventValue) {
        if (!initialized) init(context);
        AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValue);
    }

    public static void reportSession(Context context) {
        if (!initialized) init(context);
        if (DeviceUtils.isNetworkConnected(context)) {
            AppsFlyerLib.getInstance().reportTrackSession(context);
        }
    }

    public final static String getReferrer(Context ctx) {
        return AppsFlyerProperties.getInstance().getReferrer(ctx);
    }

}
