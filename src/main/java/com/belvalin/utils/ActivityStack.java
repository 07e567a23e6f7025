/*
 * Tracks open activities in one static list in push order, and lets callers look them up, remove
 * them or finish them all. Each push also counts the MediaDetailActivity screens in the list and
 * finishes the oldest ones once there are more than three.
 */
package com.belvalin.utils;

import android.app.Activity;

import com.belvalin.mvp.ui.subscribe.MediaDetailActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityStack {
    /**
     * Raw list shared by the whole app, oldest first. getActivities hands out this same object, so
     * changes made through it are seen by every caller.
     */
    private static List activities = new ArrayList();

    public static Activity getActivity(int i) {
        return (Activity) activities.get(i);
    }

    public static void clear() {
        activities.clear();
    }

    public static void push(Activity activity) {
        activities.add(activity);
        // Runs after the add, so the activity just pushed counts toward the limit.
        trimMediaDetailActivities();
    }

    public static int size() {
        return activities.size();
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    public static List getActivities() {
        return activities;
    }

    public static boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Finishes every live activity but leaves the entries in the list. Only remove or clear drops
     * them.
     */
    public static void finishAll() {
        for (Activity t : (List<Activity>) activities) {
            if (t != null && !t.isFinishing()) {
                t.finish();
            }
        }
    }

    // Keeps at most the three newest MediaDetailActivity instances, finishing the older ones.
    private static void trimMediaDetailActivities() {
        List<Activity> mediaDetailActivities = new ArrayList<>();
        for (Activity t : (List<Activity>) activities) {
            if (t instanceof MediaDetailActivity) {
                mediaDetailActivities.add(t);
            }
        }
        if (mediaDetailActivities.size() >= 3) {
            // With five detail screens trimLimit is 2, so the two pushed first are finished. With
            // exactly three it is 0 and nothing is finished.
            int trimLimit = mediaDetailActivities.size() - 3;
            int trimIndex = 0;
            Iterator it = mediaDetailActivities.iterator();
            while (it.hasNext() && trimIndex < trimLimit) {
                Activity t = (Activity) it.next();
                if (t != null) {
                    t.finish();
                }
                // This removes the entry from the local copy only. A finished activity stays in
                // activities until remove is called for it.
                it.remove();
                trimIndex++;
            }
        }
    }
}
