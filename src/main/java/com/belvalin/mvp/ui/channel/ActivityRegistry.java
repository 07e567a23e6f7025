package com.belvalin.mvp.ui.channel;

import android.app.Activity;

import com.belvalin.utils.leak.LeakCanaryHelper;

/**
 * Screens, fragments and presenters hand themselves in here when they are done with, so that a test
 * build watches them for leaks.
 */
public final class ActivityRegistry {

    private ActivityRegistry() {
    }

    public static void release(Object object) {
        // Every object handed in goes to the same leak watch.
        LeakCanaryHelper.watchObject(object);
    }

    public static void unregister(Activity activity) {
        release(activity);
    }
}
