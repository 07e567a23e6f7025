/*
 * Holds one shared StatusParser, reachable only through getInstance because the constructor is
 * private. It reports whether a response's "status" equals "OK", ignoring case.
 */
package com.belvalin.api.parse;

import android.text.TextUtils;

import org.json.JSONObject;

public class StatusParser {
    private StatusParser() {

    }

    private static final StatusParser instance = new StatusParser();

    public static StatusParser getInstance() {
        return instance;
    }

    public Boolean parseStatus(JSONObject jsonObject) {
        String status = jsonObject.optString("status");
        if (TextUtils.isEmpty(status)) {
            return false;
        }
        return "OK".equalsIgnoreCase(status);
    }

}
