/*
 * Stand-in for Google Play services Tasks' Task (not served): the outcome of a finished operation.
 * Listeners added for an activity are called on the main thread, and not at all once that activity
 * is finishing.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final boolean successful;

    /** A finished task; the stand-ins that produce tasks complete them before handing them out. */
    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<TResult> addOnCompleteListener(final Activity activity,
                                               final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Play services also drops the listener when the activity stops.
                if (!activity.isFinishing()) {
                    listener.onComplete(Task.this);
                }
            }
        });
        return this;
    }
}
