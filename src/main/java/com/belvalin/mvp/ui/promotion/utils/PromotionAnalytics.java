/*
 * Logs promotion analytics events under a "prom_" prefix to both Flurry and the app's own
 * analytics, for example suffix "share" becomes event "prom_share".
 */
package com.belvalin.mvp.ui.promotion.utils;

import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.belvalin.analytics.AnalyticsEvents;

import java.util.Map;
import java.util.Set;

public final class PromotionAnalytics {

    public static void logPromEvent(String eventNameSuffix) {
        String eventName = "prom_" + eventNameSuffix;
        FlurryAgent.logEvent(eventName);
        AnalyticsEvents.logEvent(eventName);
    }

    /**
     * params must be non-null; each entry is copied as a string into the Bundle sent to the app's
     * analytics, while Flurry receives the map itself.
     */
    public static void logPromEventWithParams(String eventNameSuffix, Map<String, String> params) {
        String eventName = "prom_" + eventNameSuffix;
        FlurryAgent.logEvent(eventName, params);

        Bundle bundle = new Bundle();
        if (params.size() > 0) {
            Set<String> keySet = params.keySet();
            for (String key : keySet) {
                bundle.putString(key, params.get(key));
            }
        }

        AnalyticsEvents.logEvent(eventName, bundle);
    }

}
