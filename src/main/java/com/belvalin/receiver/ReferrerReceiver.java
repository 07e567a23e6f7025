package com.belvalin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvalin.referrer.ReferrerStore;

/**
 * Receives the install referrer broadcast from the store, keeps it for this process and saves it.
 */
public class ReferrerReceiver extends BroadcastReceiver {

    /**
     * Empty until a broadcast with a referrer arrives in this process. It is not read back from
     * ReferrerStore.
     */
    private static String referrer = "";

    public static String getReferrer() {
        return referrer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String value = intent.getStringExtra("referrer");
        // A broadcast without the extra keeps the previous value.
        if (value != null) {
            referrer = value;
            ReferrerStore.saveReferrer(context, value);
        }
    }
}
