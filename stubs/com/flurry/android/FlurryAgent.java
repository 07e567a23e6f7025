/*
 * Stand-in for Flurry analytics' FlurryAgent (not served). init() takes the app's key; events are
 * written to logcat (tag "FlurryAgent", with that key) instead of being uploaded. A session is
 * active from the first onStartSession to the matching last onEndSession; the listener hears of a
 * session start on the main thread, as the real SDK reports it later than the call. Timed events
 * log their duration when ended.
 */
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static final Map<String, Long> timedEvents = new HashMap<String, Long>();
    private static int openSessions;
    private static FlurryAgentListener listener;
    private static volatile String apiKey;

    private FlurryAgent() {
    }

    public static void init(Context context, String key) {
        apiKey = key;
        Log.i(TAG, "initialised with key " + key);
    }

    public static void logEvent(String eventId) {
        logEvent(eventId, null, false);
    }

    public static void logEvent(String eventId, boolean timed) {
        logEvent(eventId, null, timed);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        logEvent(eventId, parameters, false);
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        if (timed) {
            synchronized (timedEvents) {
                timedEvents.put(eventId, SystemClock.elapsedRealtime());
            }
        }
        Log.i(TAG, "[" + apiKey + "] " + eventId + (parameters == null ? "" : " " + parameters)
                + (timed ? " (timed)" : ""));
    }

    public static void endTimedEvent(String eventId) {
        Long start;
        synchronized (timedEvents) {
            start = timedEvents.remove(eventId);
        }
        if (start != null) {
            Log.i(TAG, eventId + " ended after " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }

    public static synchronized void onStartSession(Context context) {
        openSessions++;
        if (openSessions == 1) {
            Log.i(TAG, "session started");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    FlurryAgentListener current;
                    synchronized (FlurryAgent.class) {
                        current = listener;
                    }
                    if (current != null) {
                        current.onSessionStarted();
                    }
                }
            });
        }
    }

    public static synchronized void onEndSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
            if (openSessions == 0) {
                Log.i(TAG, "session ended");
            }
        }
    }

    public static synchronized boolean isSessionActive() {
        return openSessions > 0;
    }

    public static synchronized void setFlurryAgentListener(FlurryAgentListener agentListener) {
        listener = agentListener;
    }
}
