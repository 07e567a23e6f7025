/*
 * Turns the app's install referrer string into a Campaign and pulls a promote code out of it.
 * readCampaignString asks Analytics first and falls back to ReferrerStore. getCampaign parses that
 * string into the single Campaign instance this parser owns and keeps returning it once it holds a
 * real name. getPromoteCode reads the string again on each call and never touches the cached
 * campaign.
 */
package com.belvalin.event.campaign;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.analytics2.Analytics;
import com.belvalin.referrer.ReferrerStore;

public class CampaignParser {
    private Campaign campaign;

    public CampaignParser() {
        campaign = new Campaign();
    }

    // Reads the "c=" (name) and "pid=" values from an '&'-separated campaign string.
    private Campaign parseCampaign(String ref) {
        // Both fields are reset first, so any input that fails the checks below returns "unknown"
        // for both rather than leftover values.
        campaign.name = "unknown";
        campaign.pid = "unknown";

        // A string with no '&' is rejected outright, so "c=summer" alone yields "unknown", while
        // "pid=abc&c=summer" yields pid abc and name summer.
        if (TextUtils.isEmpty(ref) || "unknown".equals(ref) || !ref.contains("&")) {
            return campaign;
        }

        String[] ss = ref.split("&");
        if (ss == null) {
            return campaign;
        }

        // A later duplicate key overwrites an earlier one, so the last "c=" or "pid=" segment
        // wins.
        for (int i = 0; i < ss.length; ++i) {
            String s = ss[i];
            if (s.startsWith("c=")) {
                // Takes the text between the first and second '='. "c=" alone has nothing after it
                // and gives an empty value.
                campaign.name = s.split("=", -1)[1];
            } else if (s.startsWith("pid=")) {
                campaign.pid = s.split("=", -1)[1];
            }
        }

        return campaign;
    }

    public Campaign getCampaign(Context context) {
        // An empty or "unknown" name triggers a fresh read and parse, so a failed parse, or an
        // empty "c=" value, is retried on every call.
        if (!TextUtils.isEmpty(campaign.name) && !"unknown".equals(campaign.name)) {
            return campaign;
        }

        final String ref;
        ref = this.readCampaignString(context);
        campaign = parseCampaign(ref);
        return campaign;
    }

    public String readCampaignString(Context context) {
        if (context == null) {
            return "unknown";
        }

        String ref = Analytics.getReferrer(context);

        // ReferrerStore is consulted only when Analytics gives an empty value.
        if (TextUtils.isEmpty(ref)) {
            ref = ReferrerStore.getReferrer(context);
        }

        return ref;
    }

    public String getPromoteCode(Context context) {
        String promCode = "";
        String campaignStr = readCampaignString(context);
        if (TextUtils.isEmpty(campaignStr) || !campaignStr.contains("promote_code")) {
            return promCode;
        }

        String[] ary = campaignStr.split("&");
        if (ary == null) {
            return promCode;
        }
        for (int i = 0; i < ary.length; i++) {
            String str = ary[i];
            if (!str.startsWith("promote_code")) {
                continue;
            }
            String[] aryStr = str.split("=");
            // Only a segment with exactly one '=' is accepted: "promote_code=AB" gives AB, but
            // "promote_code=" (split drops the trailing empty part) or "promote_code=a=b" leave
            // the result empty; the loop stops at the first matching segment either way.
            if (aryStr.length == 2) {
                promCode = aryStr[1];
            }
            break;
        }
        Log.e("", "### parsePromCode promCode : " + promCode);
        return promCode;
    }
}
