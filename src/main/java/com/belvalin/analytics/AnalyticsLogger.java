/*
 * Gates Firebase and Flurry reporting on the first-enter flag in UserConfig. logEventIfEnabled
 * sends an event to both only while isFirstEnter is true, and initAnalytics calls
 * markFirstEnterDone.
 */
package com.belvalin.analytics;

import com.flurry.android.FlurryAgent;
import com.belvalin.config.UserConfig;

public class AnalyticsLogger {
    public static final void initAnalytics() {
        // mark first enter done
        UserConfig.getInstance().markFirstEnterDone();
    }

    public static final void logEventIfEnabled(String event) {
        if (UserConfig.getInstance().isFirstEnter()) {
            AnalyticsEvents.logEventOnly(event);
            FlurryAgent.logEvent(event);
        }
    }
}
