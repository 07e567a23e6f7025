/*
 * Dispatches three broadcast actions to QuickReadManager. A manual refresh runs at once. A timed
 * refresh waits a random delay under three minutes on the main thread, then checks the refresh
 * interval. A notification dismissal restarts the manager only when the network is up. The handler
 * and random source are static and created on first use, so every receiver instance shares them.
 */
package com.belvalin.quickread.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.config.AppConfig;
import com.belvalin.mvp.ui.push.PushManager;
import com.belvalin.quickread.QuickReadManager;
import com.belvalin.quickread.QuickReadSettings;
import com.belvalin.utils.DeviceUtils;

import java.util.Random;

public class QuickReadReceiver extends BroadcastReceiver
{
    /**
     * Upper bound of the random delay for timed refreshes: 3 * 60 * 1000 = 180000 ms, so nextInt
     * yields 0 to 179999.
     */
    private static final int DELAY_MILLIS = 3 * 60 * 1000;
  /**
   * 定时刷新动作
   */
  public final static String AUTO_REFRESH_ACTION = "clock.refresh.action";

  /**
   * 手动刷新
   */
  public final static String MANUAL_REFRESH_ACTION = "refresh.action" + BelvaLinApp.getInstance().getPackageName();

  /**
   * 新闻通知栏删除
   */
  public final static String NOTIFY_DISMISS_ACTION = "notify.dissmiss.action";

  /**
   * Bound to the main looper so the delayed task runs there after onReceive has returned.
   */
  private static Handler sHandler;
  private static Random sRandom;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    BelvaLinApp app = BelvaLinApp.getInstance();

    if(intent.getAction().equals(MANUAL_REFRESH_ACTION))
    {
      QuickReadManager.getInstance().refresh("click_refresh");
    }
    else if (intent.getAction().equals(AUTO_REFRESH_ACTION))
    {
      // Timed refreshes are dropped while offline; nothing is rescheduled here.
      if(!DeviceUtils.isNetworkConnected(app))
      {
        return;
      }

      handleTimerRefresh(intent);
    }
    else if(intent.getAction().equals(NOTIFY_DISMISS_ACTION))
    {
      if(app != null && DeviceUtils.isNetworkConnected(app))
      {
        QuickReadManager.getInstance().restart("dismiss_action");
      }
    }
  }

    /** 处理定时刷新*/
    private void handleTimerRefresh(final Intent intent)
    {
        if(sRandom == null)
        {
            sRandom = new Random();
        }

        if(sHandler == null)
        {
            Looper looper = Looper.getMainLooper();
            sHandler = new Handler(looper);
        }

        // Spreads timed refreshes over up to three minutes; for example, a draw of 90000 posts the
        // task 90 seconds later.
        int time = sRandom.nextInt(DELAY_MILLIS);

        sHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                handleScheduledTask(intent);
            }
        }, time);
    }

    /**
     * 超过刷新间隔时刷新快读新闻，并通知推送模块
     */
    private void handleScheduledTask(Intent intent)
    {
        // The interval is checked when the delayed task runs, not when the broadcast arrived.
        if(!QuickReadSettings.getInstance().shouldRefresh())
        {
            Log.e("", "### quick read 间隔没有超过指定时间, return");
            return;
        }

        if(AppConfig.getInstance().isNotifyEnabled())
        {
            boolean screenOn = intent.getBooleanExtra("screen_on", false);
            String source = intent.getStringExtra("source");

            // An explicit "source" extra wins; otherwise the screen_on flag, which ScreenReceiver
            // sets, picks the label.
            if(TextUtils.isEmpty(source))
            {
                source = screenOn ? "src_on_refresh" : "timer_refresh";
            }

            QuickReadManager.getInstance().refreshIfDaytime(source);
        }

        // Runs whether or not notifications are enabled, but only once the interval check has
        // passed.
        PushManager.onForeground();
    }
}
