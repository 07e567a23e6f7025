/*
 * Stand-in for a Xiaomi push client class the app calls under its obfuscated name a_2 (not served):
 * a(Context, String) reports that the user clicked the push message with that id. With no Xiaomi
 * server here the report is written to logcat.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class a_2 {

    public static void a(Context context, String messageId) {
        Log.i("MiPushClient", "message clicked: " + messageId);
    }
}
