/*
 * Sends per-article actions (video reports, unlikes, likes and their removal, record reports) to
 * the article API, plus one DELETE on a topic URL. Each posting method builds a path with
 * buildItemUrl, passes it through the inherited buildUrl with item- or record-specific values, and
 * sends a JSON body through postRequest with the CardListener as its last argument. Every success
 * callback turns the response into a status with the shared StatusParser and gives it to the
 * CardListener as the second argument, with null as the first.
 */
package com.belvalin.api;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.listener.CardListener;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.api.parse.StatusParser;

import org.json.JSONObject;

public class ArticleActionService extends BaseApi {
    /**
     * Fetched once with getInstance when the class loads, then shared by every callback in the
     * class.
     */
    private static StatusParser networkConfig = StatusParser.getInstance();

    /**
     * Joins apiV2Url, "articles/", aid, "/", host and op with no separator between host and op, so
     * op must carry its own slashes; callers pass a template as aid and an id as host, e.g. ("t",
     * "42", "/likes/") gives apiV2Url + "articles/t/42/likes/".
     */
    public String buildItemUrl(String aid, String host, String op) {
        return ApiEndpoints.apiV2Url + "articles/" + aid + "/" + host + op;
    }

    public void reportVideo(NewsItem item, final CardListener listener) {
        String url = buildItemUrl(item.template, item.id, "/report/");
        url = buildUrl(url, item.contentUrl, item.tagName);
        JSONObject op = new JSONObject();
        // The body is always {"reason":"youtube_error"}, whatever the item.
        putJsonSafe(op, "reason", "youtube_error");

        postRequest(Request.Method.POST, url, op, new Response.Listener<JSONObject>() {
            void handleJson(JSONObject jsonObject) {
                Log.e("","### report video resp : " + jsonObject);
                // With a null listener the response is only logged.
                if (listener != null) {
                    listener.handle(null, networkConfig.parseStatus(jsonObject));
                }
            }

            public void onResponse(JSONObject object) {
                handleJson(object);
            }
        }, listener);
    }

    public void unlikeItem(NewsItem item, String unlikeTag, String unlikeUrl, final CardListener listener) {
        String url = buildItemUrl(unlikeTag, item.id, "/unlike/");
        url = buildUrl(url, item.contentUrl, item.tagName);
        // If unlikeUrl is not valid JSON, the parse error is printed and the request still goes
        // out with a null body.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(unlikeUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        postRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            void handleJson(JSONObject jsonObject) {
                if (listener != null) {
                    listener.handle(null, networkConfig.parseStatus(jsonObject));
                }
            }

            public void onResponse(JSONObject object) {
                handleJson(object);
            }
        }, listener);
    }

    private void sendLikeRequest(final int method, final NewsReadRecord record, final CardListener listener) {
        String url = buildItemUrl(record.template, record.newsId, "/likes/");
        String url2 = buildUrl(url, record.freshId, record.extParams);
        // The action label follows the HTTP method: POST sends "LIKE", and any other method
        // (DELETE from removeLike) sends "UNLIKE".
        postRequest(method, url2, buildReadRecord(record, method == Request.Method.POST ? "LIKE" : "UNLIKE"), new Response.Listener<JSONObject>() {
            void handleJson(JSONObject jsonObject) {
                if (listener != null) {
                    listener.handle(null, networkConfig.parseStatus(jsonObject));
                }
            }

            public void onResponse(JSONObject object) {
                handleJson(object);
            }
        }, listener);
    }

    public void loadTopicFeed(String topic, final CardListener listener) {
        String url = ApiEndpoints.apiV1Url + "topics/" + topic + "/";
        // Issues a body-less DELETE on the v1 topic URL through JsonObjectRequest and addRequest
        // instead of postRequest, so errors reach the CardListener through an ApiErrorListener
        // that also carries the URL.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.DELETE, url, new Response.Listener<JSONObject>() {
            void handleJson(JSONObject jsonObject) {
                if (listener != null) {
                    listener.handle(null, networkConfig.parseStatus(jsonObject));
                }
            }

            public void onResponse(JSONObject object) {
                handleJson(object);
            }
        }, new ApiErrorListener(listener, url));
        addRequest(request);
    }

    public void removeLike(NewsReadRecord record, CardListener listener) {
        // Same URL and callback as likeItem; only the method, and so the action label, differs.
        sendLikeRequest(Request.Method.DELETE, record, listener);
    }

    public void likeItem(NewsReadRecord record, CardListener listener) {
        sendLikeRequest(Request.Method.POST, record, listener);
    }

    public void reportRecord(NewsReadRecord record, final CardListener listener) {
        String url = buildItemUrl(record.template, record.newsId, "/report/");
        // record.freshId and record.extParams fill the buildUrl slots that contentUrl and tagName
        // fill for NewsItem calls.
        String url2 = buildUrl(url, record.freshId, record.extParams);
        postRequest(Request.Method.POST, url2, buildReadRecord(record, "REPORT"), new Response.Listener<JSONObject>() {
            void handleJson(JSONObject jsonObject) {
                if (listener != null) {
                    listener.handle(null, networkConfig.parseStatus(jsonObject));
                }
            }

            public void onResponse(JSONObject object) {
                handleJson(object);
            }
        }, listener);
    }
}
