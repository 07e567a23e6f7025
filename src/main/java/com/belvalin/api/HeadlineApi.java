package com.belvalin.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.listener.ActionListener;
import com.belvalin.parse.news.NewsListParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Headlines for the quick-read notification: the first articles of a category's feed.
 */
public class HeadlineApi extends BaseApi {
    private static NewsListParser listParser = new NewsListParser();

    /**
     * refreshId and trackParams are the previous answer's refresh_id and ext_params; source tells
     * which notification asks.
     */
    public void fetchHeadlines(String cate, String refreshId, String trackParams, int count, String source,
                               final ActionListener listener) {
        // buildUrl puts refreshId and trackParams into the URL; count and source go as parameters.
        String url = buildUrl(ApiEndpoints.apiV5Url + "categories/" + cate + "/articles/next/", refreshId, trackParams);
        Map params = new HashMap();
        // Every parameter value is text, so count is converted.
        params.put("count", String.valueOf(count));
        params.put("source", source);
        getRequestWithParams(Request.Method.GET, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // With a null listener, the answer is dropped without being parsed.
                if (listener != null) {
                    listener.handle(null, listParser.parseNewsList(response));
                }
            }
        }, listener);
    }
}
