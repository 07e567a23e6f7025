/*
 * Turns screen-on events into a timed-refresh broadcast for QuickReadReceiver, flagged with
 * screen_on. On screen-off it starts a lock-screen news presenter, which is created once per
 * receiver instance and then reused.
 */
package com.belvalin.quickread.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvalin.push.lockscreen.LockScreenNewsPresenter;

/**
 *
 *  监听屏幕开关,用于锁屏通知栏 以及 iq
 */

public class ScreenReceiver extends BroadcastReceiver
{

  private LockScreenNewsPresenter lockScreen;

  private void startLockScreen()
  {
    if (lockScreen == null)
    {
      lockScreen = new LockScreenNewsPresenter();
    }

    lockScreen.start();
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
    {
      // The intent names only the action, with no component or package.
      Intent i = new Intent(QuickReadReceiver.AUTO_REFRESH_ACTION);
      i.putExtra("screen_on", true);
      context.sendBroadcast(i);
    }
    else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
    {
      startLockScreen();
    }
  }
}
