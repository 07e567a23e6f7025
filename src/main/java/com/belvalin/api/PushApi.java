package com.belvalin.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.api.parse.StatusParser;
import com.belvalin.beans.push.PushNewsItem;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.listener.CardListener;
import com.belvalin.listener.EventHandler;

import java.util.Map;

import org.json.JSONObject;

/**
 * Push calls: which pushed article was opened, confirmation of a shown push, and the pulled pushes.
 */
public class PushApi extends BaseApi {
    private static StatusParser statusParser = StatusParser.getInstance();

    /**
     * With a null listener, the answer is dropped without being parsed.
     */
    private void postStatus(String url, JSONObject body, final CardListener listener) {
        postRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    listener.handle(null, statusParser.parseStatus(response));
                }
            }
        }, listener);
    }

    /**
     * The handler gets the raw answer; with a null handler, it is dropped.
     */
    private void getJson(String url, Map params, final EventHandler handler) {
        getRequestWithParams(Request.Method.GET, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (handler != null) {
                    handler.handle(null, response);
                }
            }
        }, handler);
    }

    public void reportPushArticle(PushNewsItem item, CardListener listener) {
        JSONObject json = new JSONObject();
        putJsonSafe(json, "news_id", item.newsId);
        putJsonSafe(json, "push_id", item.pushId);
        putJsonSafe(json, "push_type", item.pushType);
        putJsonSafe(json, "push_action", item.pushAction);
        postStatus(ApiEndpoints.apiV1Url + "push/read/", json, listener);
    }

    /**
     * Nothing hears the result, since no listener is passed.
     */
    public void confirmFatPush(String pushId, String newsId) {
        JSONObject json = new JSONObject();
        putJsonSafe(json, "news_id", newsId);
        // The push id is part of the path: push id 42 gives push/42/confirm/.
        postStatus(ApiEndpoints.apiV1Url + "push/" + pushId + "/confirm/", json, null);
    }

    /**
     * The answer holds the "efficient", "latency" and "comment" push lists.
     */
    public void fetchEfficientPush(EventHandler handler, Map params) {
        // params is passed through unchanged as the query parameters.
        getJson(ApiEndpoints.apiV1Url + "push/pull/", params, handler);
    }

    /**
     * The answer holds the articles of one push ("news"), its "img_url" and "title".
     */
    public void fetchNews(String pushId, EventHandler handler, Map params) {
        getJson(ApiEndpoints.apiV1Url + "push/" + pushId + "/news/", params, handler);
    }
}
