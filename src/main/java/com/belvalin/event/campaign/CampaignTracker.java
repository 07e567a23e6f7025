/*
 * Keeps one process-wide instance that adds up five named counters and sends each non-zero counter
 * as an Analytics event tagged with the install campaign. Callers raise the counters through the
 * increment methods and addMitch, then call reportAll with a Context. Reporting does not reset the
 * counters, so each later reportAll sends the running totals again. A static CampaignParser is
 * shared, so the campaign is cached once it resolves to a real name.
 */
package com.belvalin.event.campaign;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import com.belvalin.analytics2.Analytics;

public class CampaignTracker {
    private static final CampaignTracker instance = new CampaignTracker();
    private static CampaignParser parser = new CampaignParser();

    int philCount = 0;
    int mitchCount = 0;
    int lukeyCount = 0;
    int jayCount = 0;
    int mannyCount = 0;

    private CampaignTracker() {
    }

    public static CampaignTracker getInstance() {
        return instance;
    }

    // Sends one counter event tagged with the install campaign name and pid.
    private static void report(Context context, String tmpl, int count) {
        // Each call gets the campaign from the shared parser, which rereads the referrer while the
        // name is still unknown, so events carry "unknown" until a referrer can be parsed.
        Map<String, Object> params = new HashMap<>();

        Campaign campaign = parser.getCampaign(context);
        params.put("campaign", campaign.name);
        params.put("pid", campaign.pid);
        params.put("count", count);

        Analytics.trackEvent(context, tmpl, params);
    }

    private void reportPhil(Context context) {
        if (philCount != 0) {
            report(context, "phil", philCount);
        }
    }

    private void reportMitch(Context context) {
        if (mitchCount != 0) {
            report(context, "mitch", mitchCount);
        }
    }

    private void reportLukey(Context context) {
        if (lukeyCount != 0) {
            report(context, "lukey", lukeyCount);
        }
    }

    private void reportJay(Context context) {
        if (jayCount != 0) {
            report(context, "jay", jayCount);
        }
    }

    private void reportManny(Context context) {
        if (mannyCount != 0) {
            report(context, "manny", mannyCount);
        }
    }

    /**
     * Adds any amount, including a negative one; a total that comes back to zero is skipped by
     * reportMitch.
     */
    public void addMitch(int count) {
        mitchCount += count;
    }

    /**
     * Sends events in the order phil, mitch, lukey, manny, jay; a counter at zero sends nothing.
     */
    public void reportAll(Context context) {
        this.reportPhil(context);
        this.reportMitch(context);
        this.reportLukey(context);
        this.reportManny(context);
        this.reportJay(context);
    }

    public void incrementPhil() {
        ++philCount;
    }

    public void incrementLukey() {
        ++lukeyCount;
    }

    public void incrementJay() {
        ++jayCount;
    }

    public void incrementManny() {
        ++mannyCount;
    }
}
