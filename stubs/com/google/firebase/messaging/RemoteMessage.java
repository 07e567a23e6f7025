/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (not served): a message built from its
 * data map (key/value strings), as FirebaseMessagingService hands it to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<String, String>(data));
    }

    /** Builds the message from the string extras of a delivered push intent. */
    static RemoteMessage fromBundle(Bundle extras) {
        Map<String, String> data = new HashMap<String, String>();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // Firebase leaves reserved keys such as from out of getData.
                if (value instanceof String) {
                    data.put(key, (String) value);
                }
            }
        }
        return new RemoteMessage(data);
    }

    public Map<String, String> getData() {
        return data;
    }
}
