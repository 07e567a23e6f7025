package com.belvalin.utils;

import android.app.Activity;

import com.belvalin.widgets.SwipeBackLayout;

/**
 * Puts an activity's content into a SwipeBackLayout, so a drag to the right closes the activity.
 */
public class SwipeBackBuilder {
    private SwipeBackLayout swipeLayout;

    public static SwipeBackBuilder create() {
        return new SwipeBackBuilder();
    }

    public SwipeBackBuilder setupSwipeBack(Activity activity) {
        // Each call builds a new layout; getSwipeLayout returns null before this is called.
        swipeLayout = new SwipeBackLayout(activity, null);
        swipeLayout.attachToActivity(activity);
        return this;
    }

    public SwipeBackLayout getSwipeLayout() {
        return swipeLayout;
    }
}
