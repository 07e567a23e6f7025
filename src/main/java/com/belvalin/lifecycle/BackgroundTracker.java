/*
 * Detects when the whole app moves between foreground and background by watching activity pause
 * and resume callbacks on the main looper. A pause schedules a check 500 ms later, and a resume
 * inside that window cancels it, so switching between activities does not count as leaving. If the
 * check runs while still paused, listeners get onBackground; the next resume then gives
 * onForeground. init must run once with the Application before getInstance.
 */
package com.belvalin.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackgroundTracker implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = BackgroundTracker.class.getName();

    private static BackgroundTracker instance;
    /**
     * inForeground starts false, so the first resumed activity triggers onForeground.
     */
    private boolean inForeground = false, paused = true;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so listeners can be added or removed while callbacks iterate over them.
     */
    private List<ForegroundListener> listeners = new CopyOnWriteArrayList<ForegroundListener>();

    private Runnable hideRunnable = new Runnable() {
        @Override public void run() {
            // Fires only if no resume arrived since the last pause.
            if (inForeground && paused) {
                inForeground = false;
                Log.i(TAG, "went background");

                for (ForegroundListener l : listeners) {
                    try {
                        l.onBackground();
                    } catch (Exception exc) {
                        // An exception from one listener is logged and does not stop the others.
                        Log.e(TAG, "Listener threw exception!", exc);
                    }
                }
            } else {
                Log.i(TAG, "still isForeground");
            }
        }
    };

    public static BackgroundTracker getInstance() {
        // Throws instead of creating an instance, because registration needs the Application that
        // only init receives.
        if (instance == null) {
            throw new IllegalStateException(
                "BackGroundTracker is not initialised - invoke at least once with parameterised init/get");
        }
        return instance;
    }

    /**
     * Registers only on the first call; later calls return the existing instance and ignore their
     * argument.
     */
    public static BackgroundTracker init(Application application) {
        if (instance == null) {
            instance = new BackgroundTracker();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void addListener(ForegroundListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void postDelayed(Runnable command, long delayMillis) {
        handler.postDelayed(command, delayMillis);
    }

    /**
     * Clears every pending callback on the shared handler, including a scheduled background check,
     * so no onBackground fires until the next pause.
     */
    public void cancelPending() {
        handler.removeCallbacksAndMessages(null);
    }

    public void removeListener(ForegroundListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override public void onActivityDestroyed(Activity activity) {
    }

    @Override public void onActivityPaused(Activity activity) {
        paused = true;

        if (hideRunnable != null) {
            // Removing the earlier check restarts the 500 ms window from this pause.
            handler.removeCallbacks(hideRunnable);
        }

        handler.postDelayed(hideRunnable, 500);
    }

    @Override public void onActivityResumed(Activity activity) {
        paused = false;
        // Read before inForeground is set, so only a real background-to-foreground change notifies
        // listeners.
        boolean wasBackground = !inForeground;
        inForeground = true;

        if (hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }

        if (wasBackground) {
            Log.i(TAG, "went isForeground");
            for (ForegroundListener l : listeners) {
                try {
                    l.onForeground();
                } catch (Exception exc) {
                    Log.e(TAG, "Listener threw exception!", exc);
                }
            }
        } else {
            Log.i(TAG, "still isForeground");
        }
    }

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override public void onActivityStarted(Activity activity) {
    }

    @Override public void onActivityStopped(Activity activity) {
    }
}
