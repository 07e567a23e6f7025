/*
 * Starts GcmNannyService on every broadcast it receives, without checking the action, then
 * schedules a delayed QuickReadManager start tagged "alive" using the application instance.
 */
package com.belvalin.receiver.alive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvalin.alive.GcmNannyService;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.quickread.QuickReadManager;

public class BootReceiver extends BroadcastReceiver {
	private void reportAlive(){
		QuickReadManager.startDelayed(BelvaLinApp.getInstance(), "alive");
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, GcmNannyService.class));
		reportAlive();
    }
}
