/*
 * Obtains the Firebase token on a new thread and passes it to GcmTokenSender. register does this
 * only after confirming Google Play services are available; otherwise it logs a Flurry event
 * describing the device and network. Both public methods catch and log exceptions raised in their
 * own bodies.
 */
package com.belvalin.push.gcm;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.FlurryManager;
import com.belvalin.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests the GCM token and reports devices without usable Google Play services.
 */
public final class GcmHelper {

    //刷新token
    public static void refreshToken() {
        try {
            // The token lookup and the upload, with its retry sleeps, run on a new thread rather
            // than the caller's.
            new Thread() {
                @Override
                public void run() {
                    String token = FirebaseInstanceId.getInstance().getToken();
                    GcmTokenSender.submitToken(token);
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //注册gcm token
    public static void register(final Context context) {
        try {
            if (isGooglePlayAvailable(context)) {
                refreshToken();
            } else {
                reportMissingGooglePlay(context);
            }
        } catch (Exception e) {
            Logger.logError("", "### registerGcm exception : " + e.getMessage());
        }
    }

    private static void reportMissingGooglePlay(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        // Values are turned into strings by concatenating with an empty string, so booleans and
        // numbers become text such as "true" or "12".
        params.put("has_service", "" + DeviceUtils.isAdvertisingIdSupported(context));
        params.put("gp_service_vcode", "" + DeviceUtils.getGooglePlayServicesVersion(context));

        params.put("has_net", "" + DeviceUtils.isNetworkConnected(context));
        params.put("net_type", "" + DeviceUtils.getNetworkType(context));

        params.put("brand", Build.BRAND);
        params.put("device", Build.MODEL);

        FlurryManager.getInstance().initFlurry(context);
        FlurryAgent.logEvent("no_gp_service", params);
    }


    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-resolvable error is logged to Flurry
     * and any other error only to logcat; both return false.
     */
    private static boolean isGooglePlayAvailable(Context context) {
        boolean supported = false;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                FlurryAgent.logEvent("gp_service_error", null);
            } else {
                Log.i("GcmHelper", "This device is not supported.");
            }
        } else {
            supported = true;
        }
        return supported;
    }


}
