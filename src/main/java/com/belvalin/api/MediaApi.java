/*
 * Manages media sites. It subscribes and unsubscribes by site URL, pages through subscribed sites,
 * lists sites by read tag, fetches one domain's articles and searches sites by name. Each request
 * is a Volley array or object request that carries its extra parameters through addParam, and
 * every list request asks for a count of 20. Results are parsed by MediaParser or NewsListParser
 * and passed to the handler as its second argument. Search requests are tagged with the query
 * string so that cancelRequests can drop them.
 */
package com.belvalin.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belvalin.listener.CardListener;
import com.belvalin.listener.EventHandler;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.api.parse.MediaParser;
import com.belvalin.api.parse.StatusParser;
import com.belvalin.parse.news.NewsListParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaApi extends BaseApi {
    /**
     * Static, so all instances share these parsers.
     */
    private static MediaParser mediaParser = new MediaParser();
    private static StatusParser responseParser = StatusParser.getInstance();
    private static NewsListParser articleParser = new NewsListParser();

    /**
     * Package-private, so only classes in com.belvalin.api can create it.
     */
    MediaApi() {
    }

    // The HTTP method decides the action: POST subscribes, DELETE unsubscribes
    private void subscribeSite(final int operator, final String siteUrl, final CardListener listener) {
        // One endpoint serves both actions. site_url goes in the JSON body and also as a request
        // parameter.
        String url = ApiEndpoints.apiV1Url + "medias/subscribing/";
        JSONObject jsonObject = new JSONObject();
        putJsonSafe(jsonObject, "site_url", siteUrl);
        JsonObjectRequest request = new JsonObjectRequest(operator, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    listener.handle(null, responseParser.parseStatus(response));
                }
            }
        }, new ApiErrorListener(listener, url));
        request.addParam("site_url", siteUrl);
        addRequest(request);
    }

    /**
     * The page number is sent as a string parameter next to the fixed count of 20.
     */
    private void loadSubscribedPage(String url, int page, final EventHandler handler) {
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (handler != null) {
                    handler.handle(null, mediaParser.parseMedias(response));
                }
            }
        }, new ApiErrorListener(handler, url));
        request.addParam("count", String.valueOf(20));
        request.addParam("page", "" + page);
        addRequest(request);
    }

    /**
     * Like loadSubscribedPage but with no page parameter. read_tag is added only when non-empty.
     */
    private void loadMedias(String url, String read_tag, final EventHandler handler) {
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (handler != null) {
                    handler.handle(null, mediaParser.parseMedias(response));
                }
            }
        }, new ApiErrorListener(handler, url));
        request.addParam("count", String.valueOf(20));
        if(!TextUtils.isEmpty(read_tag))
            request.addParam("read_tag", read_tag);
        addRequest(request);
    }

    public void getSubscribedMedias(int page, final EventHandler handler)
    {
        String url = ApiEndpoints.apiV2Url + "medias/subscribed/";
        loadSubscribedPage(url, page, handler);
    }

    /**
     * A tag passed here matches the requests that searchMedias tagged with the same query string.
     */
    public void cancelRequests(String tag)
    {
        cancelRequest(tag);
    }

    public void subscribeMedia(String site, final CardListener listener) {
        subscribeSite(Request.Method.POST, site, listener);
    }

    public void getMediasByTag(String readTag, final EventHandler handler) {
        String url = ApiEndpoints.apiV1Url + "medias/";
        loadMedias(url, readTag, handler);
    }

    /**
     * domain is placed into the path as given. The response is an object parsed as a news list,
     * not an array of sites.
     */
    public void getMediaArticles(String domain, String read_tag, final EventHandler handler) {
        String url = ApiEndpoints.apiV1Url + "medias/" + domain + "/articles/";

        JsonObjectRequest request = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (handler != null) {
                    handler.handle(null, articleParser.parseNewsList(response));
                }

            }
        }, new ApiErrorListener(handler, url));

        request.addParam("count", String.valueOf(20));

        if(!TextUtils.isEmpty(read_tag))
            request.addParam("read_tag", read_tag);

        addRequest(request);
    }

    public void unsubscribeMedia(final String siteUrl, final CardListener listener) {
        subscribeSite(Request.Method.DELETE, siteUrl, listener);
    }

    public void searchMedias(String query, final EventHandler listener) {
        String url = ApiEndpoints.apiV1Url + "medias/search/?name=" + query;
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (listener != null) {
                    listener.handle(null, mediaParser.parseMedias(response));
                }
            }
        }, new ApiErrorListener(listener, url));

        // Tagging by query lets cancelRequests(query) cancel this search.
        request.setTag(query);
        addRequest(request);
    }


}
