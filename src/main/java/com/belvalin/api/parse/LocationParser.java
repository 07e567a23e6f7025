/*
 * Extracts a coordinate pair from a geocoding-style response, returning null unless "status" is
 * "ok" in any case and "results" holds at least one entry.
 */
package com.belvalin.api.parse;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationParser {

    // Returns the first result's location as "lat-lng"
    public String parseLocation(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }
        String status = jsonObject.optString("status");
        if (TextUtils.isEmpty(status) ||
                !"ok".equalsIgnoreCase(status)) {
            return null;
        }
        JSONArray results = jsonObject.optJSONArray("results");
        if (null == results || results.length() == 0) {
            return null;
        }
        // Only the first result is read; any further results are ignored.
        JSONObject result = results.optJSONObject(0);
        JSONObject geometry = result.optJSONObject("geometry");
        JSONObject location = geometry.optJSONObject("location");
        Object lat = location.opt("lat");
        Object lng = location.opt("lng");
        // opt returns null for an absent key, so a missing lat or lng yields null; with lat 48.85
        // and lng 2.35 the result is "48.85-2.35".
        if (null != lat && null != lng) {
            return lat.toString() + "-" + lng.toString();
        }
        return null;
    }
}
