/*
 * Starts GcmNannyService on any broadcast delivered here, ignoring the intent's action and extras.
 */
package com.belvalin.receiver.alive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvalin.alive.GcmNannyService;

public class RestartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, GcmNannyService.class));
    }
}
