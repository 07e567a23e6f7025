/*
 * Stand-in for Firebase's app bootstrap (not served): Firebase entry points such as
 * FirebaseInstanceId.getInstance() and FirebaseRemoteConfig.getInstance() take no Context, so the
 * stand-ins find the running Application here, as the real SDK finds it through its init provider.
 */
package com.google.firebase;

import android.content.Context;

public final class StandInApp {
    private StandInApp() {
    }

    /** The running Application, or null outside an Android process. */
    public static Context context() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (Exception e) {
            return null;
        }
    }
}
