/*
 * Stand-in for Xiaomi push's MiPushClient (not served). There is no Xiaomi push server here:
 * registering gives this install a registration id (generated once, kept in SharedPreferences)
 * and reports the "register" result, as the real client does, by an explicit broadcast to each
 * PushMessageReceiver declared in the app's manifest.
 */
package com.xiaomi.mipush.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.Serializable;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    private static final String TAG = "MiPushClient";

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
        String key = "reg_id_" + appId;
        String regId = prefs.getString(key, null);
        if (regId == null) {
            // This id is a random UUID made on the device and kept per appId. The real client gets
            // its registration id from the Xiaomi push server.
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, regId).apply();
        }
        // The result code is always 0 (success) with no reason. The real client can report a
        // failure code and reason.
        MiPushCommandMessage result = new MiPushCommandMessage(PushMessageReceiver.KIND_REGISTER,
                Collections.singletonList(regId), 0L, null);
        deliver(context, PushMessageReceiver.KIND_REGISTER, result);
    }

    /** Sends a message to the app's PushMessageReceiver subclasses named in its manifest. */
    static void deliver(Context context, String kind, Serializable message) {
        ActivityInfo[] receivers;
        try {
            receivers = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
        } catch (PackageManager.NameNotFoundException e) {
            receivers = null;
        }
        if (receivers == null) {
            return;
        }
        for (ActivityInfo receiver : receivers) {
            try {
                Class<?> type = Class.forName(receiver.name, false, context.getClassLoader());
                if (!PushMessageReceiver.class.isAssignableFrom(type)) {
                    continue;
                }
            } catch (ClassNotFoundException e) {
                continue;
            }
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(), receiver.name));
            intent.putExtra(PushMessageReceiver.EXTRA_KIND, kind);
            intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
            context.sendBroadcast(intent);
            Log.i(TAG, kind + " -> " + receiver.name);
        }
    }
}
