/*
 * Logs a push_received event to EventTracker, with the given channel name under the sdk attribute.
 */
package com.belvalin.push.stats;

import com.analytics.sdk.events.EventTracker;
import com.analytics.sdk.events.TrackEvent;

public class PushReceivedReporter {

    public static void reportPushReceived(String pushType){
        TrackEvent event = new TrackEvent("push_received");
        event.putAttribute("sdk", pushType);
        EventTracker.getInstance().logEvent(event);
    }
}
