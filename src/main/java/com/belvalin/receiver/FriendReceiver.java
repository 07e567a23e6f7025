/*
 * Logs a "hi_belvalin" analytics event when a broadcast arrives shortly after
 * BelvaLinApp.launchTimeMillis. The event records the action, the elapsed time, the SDK level and
 * the device brand and model.
 */
package com.belvalin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;

public class FriendReceiver extends BroadcastReceiver
{

  @Override
  public void onReceive(Context context, Intent intent)
  {
    Log.e("", "### receive friend action : " + intent.getAction());
    long launchTime = BelvaLinApp.launchTimeMillis;
    long current = System.currentTimeMillis();

    long time = current - launchTime;

    // The window is 1 to 5000 ms: a launch at 1000 and now at 4000 gives 3000 and logs, while zero
    // or negative gaps are ignored.
    if(time >0 && time <= 5 * 1000)
    {
      Bundle bundle = new Bundle();
      bundle.putString("action", intent.getAction());
      bundle.putLong("time", time);
      bundle.putInt("os_ver", Build.VERSION.SDK_INT);
      bundle.putString("device", Build.BRAND + "-" + Build.MODEL);
      AnalyticsEvents.logEvent("hi_belvalin", bundle);
      Log.e("", "### hi belvalin");
    }
  }
}
