/*
 * Reads and posts election data at the version-1 apps/up_election/ endpoint. fetchElections hands
 * over the raw JSON, and fetchElectionsByParty posts a party and reports the parsed status.
 * ElectionParser can turn such a response's data array into Candidate objects.
 */
package com.belvalin.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.api.parse.StatusParser;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.listener.CardListener;
import com.belvalin.listener.EventHandler;
import com.belvalin.mvp.ui.elections.model.Candidate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElectionApi extends BaseApi {

    private static StatusParser defaultParser = StatusParser.getInstance();

    public static class ElectionParser {
        public List parseCandidates(JSONObject json) {
            // Returned as is when json is null or has no data key; this shared empty list cannot
            // be added to.
            List args = Collections.EMPTY_LIST;
            if (json != null && json.has("data")) {
                List temp = new ArrayList();
                JSONArray data = json.optJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    Candidate info = new Candidate();
                    JSONObject ele = data.optJSONObject(i);
                    info.avatarUrl = ele.optString("candidate_avatar");
                    // The party name fills name and support becomes percent; a missing support
                    // reads as NaN.
                    info.name = ele.optString("party");
                    info.iconUrl = ele.optString("party_avatar");
                    info.percent = (float) ele.optDouble("support");
                    temp.add(info);
                }
                args = temp;
            }
            return args;
        }
    }

    public void fetchElections(final EventHandler handler) {
        String url = ApiEndpoints.apiV1Url + "apps/up_election/";
        getRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (handler != null) {
                    // The response is passed unparsed, so the caller chooses how to read it, for
                    // example with ElectionParser.
                    handler.handle(null, jsonObject);
                }
            }
        }, handler);
    }

    /**
     * A JSONException is printed, and the object is returned without party.
     */
    private JSONObject buildPartyJson(String party) {
        JSONObject json = new JSONObject();
        try {
            json.put("party", party);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void fetchElectionsByParty(String party, final CardListener listener) {
        String url = ApiEndpoints.apiV1Url + "apps/up_election/";
        JSONObject json = buildPartyJson(party);
        // Same URL as fetchElections, but a POST with the party body, and the result is a status
        // rather than data.
        postRequest(Request.Method.POST, url, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (listener != null) {
                    listener.handle(null, defaultParser.parseStatus(jsonObject));
                }
            }
        }, listener);
    }
}
