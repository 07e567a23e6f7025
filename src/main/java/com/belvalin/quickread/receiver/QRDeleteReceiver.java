/*
 * Handles any broadcast by logging it and calling restart with the "clear" reason on the shared
 * QuickReadManager; the intent's action and extras are not read.
 */
package com.belvalin.quickread.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvalin.quickread.QuickReadManager;
import com.belvalin.utils.Logger;

public class QRDeleteReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.logError("QRDeleteReceiver", "delete quick_read");
        QuickReadManager.getInstance().restart("clear");
    }
}
