/*
 * Counts restart requests in multi-process shared preferences and caps how many are allowed.
 * clearWhenAppQuit resets the count to zero, and shouldNotRestart counts each request and reports
 * once the cap is passed.
 */
package com.bratadex.marsdaemon;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class RestartCounter {
    private static final String FILE = "daemon_restart_file";
    private static final String KEY  = "restart_count";
    /**
     * With the count starting at 0, the first six requests are allowed, and from the seventh on
     * shouldNotRestart returns true.
     */
    private static final int MAX_RETRY = 5;

    private RestartCounter() {
    }

    public static void clearWhenAppQuit(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(FILE, Context.MODE_MULTI_PROCESS);
        sp.edit().putInt(KEY, 0).commit();
    }

    /**
     * increase restart count per request and judge whether restart is necessary.
     */
    public static boolean shouldNotRestart(Context ctx) {
        // A null context allows the restart without touching the count.
        if( ctx == null )
            return false;

        SharedPreferences sp = ctx.getSharedPreferences(FILE, Context.MODE_MULTI_PROCESS);
        int count = sp.getInt(KEY, 0);
        // Past the cap the count is no longer written, so it stays at 6 until it is cleared.
        if (count <= MAX_RETRY) {
            sp.edit().putInt(KEY, count + 1).commit();
            Log.e("", "### restart count : " + count);
        }
        return count > MAX_RETRY;
    }
}
