/*
 * Keeps each channel's last refresh time as a formatted string in the refresh_strategy
 * SharedPreferences and decides whether a channel is due. shouldRefresh reads the stored time,
 * fake_time when none is stored, and compares it with now in whole minutes.
 */
package com.belvalin.mvp.ui.main.newslist.presenter.a;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RefreshTimer {

  @SuppressLint("SimpleDateFormat")
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

  /**
   * Returns start minus end in whole minutes, truncated; -1 for the fake_time marker or for a
   * string that fails to parse.
   */
  protected long minutesBetween(String timeStart, String timeEnd) {
    if (timeEnd.equals("fake_time")) {
      return -1;
    }
    try {
      Date startTime = DATE_FORMAT.parse(timeStart);
      Date endTime = DATE_FORMAT.parse(timeEnd);
      return (startTime.getTime() - endTime.getTime()) / 60000;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return -1;
  }

  protected String now() {
    return DATE_FORMAT.format(new Date());
  }

  public void clearAll(Context context) {
    context.getSharedPreferences("refresh_strategy", Context.MODE_PRIVATE).edit().clear().apply();
  }

  public void markRefreshed(Context context, String channelId) {
    String now = DATE_FORMAT.format(new Date());
    context.getSharedPreferences("refresh_strategy", Context.MODE_PRIVATE)
        .edit()
        .putString(channelId, now)
        .apply();
  }

  protected String getLastRefreshTime(Context context, String channelId) {
    return context.getSharedPreferences("refresh_strategy", Context.MODE_PRIVATE)
        .getString(channelId, "fake_time");
  }

  /**
   * true when at least 10 minutes passed since the last refresh, or no valid last refresh is stored
   */
  public boolean shouldRefresh(Context context, String channelId) {
    String now = now();
    String lastRefreshTime = getLastRefreshTime(context, channelId);
    long minutes = minutesBetween(now, lastRefreshTime);
    // Example: stored 12:00:00 with now at 12:10:30 gives 630000 ms, which is 10 minutes, so true;
    // now at 12:09:59 gives 9 and false. A stored time in the future gives a negative value, which
    // also refreshes.
    return minutes >= 10 || minutes < 0 || lastRefreshTime.equals("fake_time");
  }
}
