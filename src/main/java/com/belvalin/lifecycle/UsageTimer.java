/*
 * Measures how long the app is in use between start and stop. stop converts the elapsed time to
 * whole seconds, at least 10. report sends that figure to Flurry, to local logging, to the
 * category duration tracker, and to NewsPreloader as a duration Event, then opens a new Event
 * session.
 */
package com.belvalin.lifecycle;

import com.flurry.android.FlurryAgent;
import com.belvalin.cache.NewsPreloader;
import com.belvalin.event2.AppEvents;
import com.belvalin.event2.Event;
import com.belvalin.utils.CategoryDurationTracker;
import com.belvalin.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class UsageTimer {

    private static UsageTimer instance = new UsageTimer();
    private long startTime, endTime;
    /**
     * Prevents double counting: start resets startTime only when paused, and stop acts only while
     * running.
     */
    private boolean paused = true;

    public static UsageTimer getInstance() {
        return instance;
    }

    protected void report(long seconds) {
        Map<String, String> flurryParams = new HashMap<String, String>();
        flurryParams.put("duration", "" + seconds);
        FlurryAgent.logEvent("app_use_time", flurryParams);

        // 本地埋点
        Logger.logError("", "### 使用时长 : " + seconds);
        CategoryDurationTracker.reportCategoryDurations();

        NewsPreloader.getInstance().add(AppEvents.duration(seconds));
        // Ending then starting forces a fresh session id; the duration Event built above keeps the
        // old one.
        Event.endSession();
        Event.startSession();
    }

    public void start() {
        if (paused) {
            startTime = System.currentTimeMillis();
        }

        paused = false;
    }

    public void stop() {
        if (startTime > 0 && !paused) {
            paused = true;
            endTime = System.currentTimeMillis();

            // Whole seconds with a floor of 10: 3.5 s reports 10, and 125.9 s reports 125.
            long duration = Math.max((endTime - startTime) / 1000, 10);

            report(duration);
            startTime = 0;
            endTime = 0;
        }
    }

}
