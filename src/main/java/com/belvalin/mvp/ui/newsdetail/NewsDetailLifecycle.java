package com.belvalin.mvp.ui.newsdetail;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail-type screens open at the moment, in the order they were opened.
 */
public final class NewsDetailLifecycle {
    private static final List<Activity> screens = new ArrayList<>();

    public static void register(Activity activity) {
        // Null and an activity already in the list are ignored, so each open screen appears once,
        // in the order it was opened.
        if (activity != null && !screens.contains(activity)) {
            screens.add(activity);
        }
    }

    public static void unregister(Activity activity) {
        screens.remove(activity);
    }
}
