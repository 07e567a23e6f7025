/*
 * Dismisses the push popup dialog tied to the notification id carried by the broadcast. A missing
 * extra yields id 0.
 */
package com.belvalin.push.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvalin.push.common.PushDialogManager;

public class PushClearReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            int id = intent.getIntExtra("notify_id", 0);
            PushDialogManager.dismissDialog(id);
        }
    }
}
