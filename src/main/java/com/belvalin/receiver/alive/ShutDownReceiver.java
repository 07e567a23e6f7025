/*
 * On any broadcast, asks PackageUtils to reset BootReceiver's component to its default state,
 * identified by its fully qualified class name.
 */
package com.belvalin.receiver.alive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratadex.marsdaemon.PackageUtils;

public class ShutDownReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent aIntent) {
    	PackageUtils.setComponentDefault(context, BootReceiver.class.getName());

    }
}
