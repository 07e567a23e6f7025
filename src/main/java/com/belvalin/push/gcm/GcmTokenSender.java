/*
 * Uploads a device token, retrying failures with a three-second pause each time. Once retries run
 * out, it logs a Flurry event carrying the last error message. State lives in static fields.
 * retryCount is reset on every new submission and after a successful upload.
 */
package com.belvalin.push.gcm;

import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.mvp.ui.push.PushPreferences;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.push.common.PushHelper;
import com.belvalin.push.common.PushType;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.FlurryManager;
import com.belvalin.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class GcmTokenSender {
    /**
     * Counts consecutive failed uploads for the current token. Reaching 3 stops the retries.
     */
    private static int retryCount = 0;
    private static String lastError = "";

    private static void reportTokenFailure() {
        FlurryManager.getInstance().initFlurry(BelvaLinApp.getInstance());

        BelvaLinApp context = BelvaLinApp.getInstance();

        Map<String, String> params = new HashMap<String, String>();
        params.put("has_gp_s", String.valueOf(DeviceUtils.isAdvertisingIdSupported(context)));

        params.put("has_net", String.valueOf(DeviceUtils.isNetworkConnected(context)));
        params.put("net_type", "" + DeviceUtils.getNetworkType(context));

        params.put("err_msg", lastError);
        FlurryAgent.logEvent("gcm_token_failed", params);
    }

    public static final void submitToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            retryCount = 0;
            sendWithRetry(token);
        }
    }

    /**
     * Retries by recursion. If every attempt fails, uploads run at counts 0, 1 and 2, each
     * followed by a three-second sleep. Count 3 then triggers the failure report: three attempts
     * and about nine seconds of sleeping in total.
     */
    private static final void sendWithRetry(String token) {
        if (retryCount >= 3) {
            reportTokenFailure();
        } else {
            try {
                uploadToken(token);
                retryCount = 0;
            } catch (Exception e) {
                lastError = e.getMessage();
                try {
                    Thread.sleep(3 * 1000);
                } catch (Exception ie) {
                    Logger.logError("", ie.getLocalizedMessage());
                }
                retryCount++;
                sendWithRetry(token);
            }
        }
    }

    private static void uploadToken(String token) {
        BelvaLinApp context = BelvaLinApp.getInstance();
        ApiEndpoints.init(context);

        Log.e("spring", "### tk received");
        // The bind is skipped when the token equals the stored one, so a refresh that returns an
        // unchanged token sends nothing.
        if (!PushPreferences.getInstance().getGcmToken().equals(token)) {
            if (!TextUtils.isEmpty(token)) {
                PushHelper.create().bindToken(PushType.GCM, token);
            }
        }
    }
}
