/*
 * Obtains a GCM registration token on a worker thread, stores it in AppSession, and syncs it
 * through SyncStore once the session is ready. Each handled intent makes one attempt. A failure
 * records its message, waits three seconds and increments a process-wide counter. Once five
 * failures have accumulated, the next intent logs a Flurry failure event instead of trying again.
 */
package com.belvalin.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.iid.InstanceID;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.config.AppSession;
import com.belvalin.lite.R;
import com.belvalin.net.api.StoreFactory;
import com.belvalin.net.api.SyncStore;
import com.belvalin.net.util.ServiceChecker;
import com.belvalin.utils.DensityUtils;
import com.belvalin.utils.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class RegisterService extends IntentService {
    public RegisterService(String name) {
        super(name);
    }

    public RegisterService() {
        super("register");
    }

    /**
     * Static, so every instance in the process shares the failure count.
     */
    private static int retryCount = 0;

    private SyncStore syncStore = StoreFactory.getSyncStore();

    private static String lastError = "";

    /**
     * Reports whether Play services and a network are available, the network type, and the last
     * exception message.
     */
    private void reportFailure() {
        DeviceInfo.getInstance().init(this.getApplicationContext());
        BelvaLinApp context = BelvaLinApp.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("has_gp_s", String.valueOf(DensityUtils.hasGooglePlay(context)));
        params.put("has_net", String.valueOf(DensityUtils.hasNetwork(context)));
        params.put("net_type", "" + DensityUtils.getNetworkType(context));
        params.put("err_msg", lastError);
        FlurryAgent.logEvent("gcm_token_failed", params);
    }

    static int attempts = 0;

    final void uploadToken() {
        AppSession sess = AppSession.getInstance();
        // If the session is not ready, the token stays only in AppSession.
        if(sess.isReady()){
            syncStore.sync(new RegisterCallback(this));
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // give up after five failed attempts and report why
        if (retryCount >= 5) {
            reportFailure();
            stopSelf();
        } else {
            try {
                ServiceChecker.check(this.getApplicationContext());
                String senderId = getString(R.string.i7);
                String token = InstanceID.getInstance(this).getToken(senderId, "GCM", null);
                Log.e("", "### gcm token received");
                AppSession.getInstance().setGcmToken(token);
                uploadToken();
            } catch (Exception e) {
                // Kept in a static field so that a later intent's reportFailure can include it.
                lastError = e.getMessage();
                try {
                    Thread.sleep(3000);
                } catch (Exception ee) {

                }
                retryCount++;
            }
        }
    }
}
