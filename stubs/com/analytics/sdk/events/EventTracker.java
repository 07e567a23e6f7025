/*
 * Stand-in for the com.analytics.sdk event-tracking SDK's EventTracker (not served): logged events
 * are written to logcat (tag "EventTracker") instead of being uploaded.
 */
package com.analytics.sdk.events;

import android.util.Log;

public class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void logEvent(TrackEvent event) {
        Log.i("EventTracker", event.name + " " + event.attributes);
    }
}
