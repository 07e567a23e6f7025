package com.belvalin.utils;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds up the seconds spent on each category's list and reports the totals with the app's usage
 * time.
 */
public final class CategoryDurationTracker {

    /**
     * Guarded by the class lock, since both methods are static synchronized.
     */
    private static final Map<String, Long> durations = new HashMap<>();

    private CategoryDurationTracker() {
    }

    public static synchronized void addDuration(String category, long seconds) {
        // Null categories and spans of zero or less are ignored, so a total only grows.
        if (category == null || seconds <= 0) {
            return;
        }
        Long total = durations.get(category);
        // Example: 30 then 45 seconds on one category total 75.
        durations.put(category, (total == null ? 0 : total) + seconds);
    }

    /** Sends one event with the seconds per category, then starts counting from zero. */
    public static synchronized void reportCategoryDurations() {
        if (durations.isEmpty()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, Long> entry : durations.entrySet()) {
            params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        FlurryAgent.logEvent("category_duration", params);
        // Cleared only after logEvent returns; if it throws, the totals are kept.
        durations.clear();
    }
}
