/*
 * Stand-in for the com.analytics.sdk event-tracking SDK's TrackEvent (not served): a named event
 * with string attributes.
 */
package com.analytics.sdk.events;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackEvent {
    final String name;
    final Map<String, String> attributes = new LinkedHashMap<String, String>();

    public TrackEvent(String name) {
        this.name = name;
    }

    public void putAttribute(String key, String value) {
        attributes.put(key, value);
    }
}
