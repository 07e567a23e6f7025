/*
 * Fetches the current cricket activity as a JSON array from the version-1 categories endpoint. The
 * matches parsed by MatchListParser go to the caller's handler, and failures reach the same
 * handler through BaseApi's error listener.
 */
package com.belvalin.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.listener.EventHandler;
import com.belvalin.parse.news.MatchListParser;
import com.belvalin.parse.news.ScoreBoard;
import com.belvalin.parse.news.ScoreBoardHolder;

import org.json.JSONArray;

public class ChannelApi extends BaseApi {

    MatchListParser cricketParser = new MatchListParser();
    ScoreBoardHolder listParser = new ScoreBoardHolder();
    ScoreBoard itemParser = new ScoreBoard();

    public void fetchCricketActivity(final EventHandler handler) {
        // The category segment is fixed, giving categories/Cricket/activity/ under the version-1
        // base.
        String url = ApiEndpoints.apiV1Url + "categories/" + "Cricket" + "/activity/";
        getArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                if (handler != null) {
                    handler.handle(null, cricketParser.parseMatches(jsonArray));
                }
            }
        }, handler);
    }

}
