/*
 * Wraps the signed-in user's favorites endpoints: it fetches saved articles, either all of them or
 * only those under one read tag, and it adds or deletes single entries. Fetches parse the response
 * array into a news list. Adds and deletes parse a status object. Each result goes to the listener
 * as its second argument with null as the first, and the same listener is also passed as the last
 * argument to the BaseApi request helper.
 */
package com.belvalin.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.listener.ActionListener;
import com.belvalin.listener.CardListener;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.api.parse.StatusParser;
import com.belvalin.parse.news.NewsListParser;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the current user's favorites list; every call goes to the same collection URL, built
 * from ApiEndpoints.apiV1Url.
 */
public class FavoriteApi extends BaseApi {
    /**
     * Shared by every fetch on this instance to turn the favorites array into a list.
     */
    NewsListParser parser = new NewsListParser();
    StatusParser jsonParser = StatusParser.getInstance();


    private String getFavoritesUrl() {
        return ApiEndpoints.apiV1Url + "users/mine/favorites/";
    }

    /**
     * Builds a COLLECT event body from a read record, so newsId fills both article_id and news_id.
     * On a JSONException the trace is printed and the partly filled object is still returned.
     * Static, so callers can build a body without an instance.
     */
    public static JSONObject buildRecordJson(NewsReadRecord readRecord) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("article_type", readRecord.template);
            jsonObject.put("article_id", readRecord.newsId);
            jsonObject.put("event_type", "COLLECT");
            jsonObject.put("news_id", readRecord.newsId);
            jsonObject.put("rank", readRecord.rank);
            jsonObject.put("duration", readRecord.durationSeconds);
            jsonObject.put("page_pos", readRecord.progress);
            // Wrapping the clock in a Timestamp and calling getTime gives back the same epoch
            // milliseconds.
            jsonObject.put("time", new Timestamp(System.currentTimeMillis()).getTime() );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * A null map sends no query parameters. With a null listener the response array is dropped
     * without being parsed.
     */
    private void loadFavorites(Map map, final ActionListener listener)
    {
        getArrayRequestWithParams(Request.Method.GET, getFavoritesUrl(), map,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if(listener!=null) {
                            List list = parser.parseNewsArray(response);
                            listener.handle(null, list);
                        }
                    }
                },
                listener);
    }

    public void getFavorites(final ActionListener listener) {
        loadFavorites(null, listener);
    }


    /**
     * A record whose newsId is null or empty is skipped with no request and no callback. freshId
     * and extParams become the provider and title segments that buildUrl uses.
     */
    public void addFavoriteRecord(String articleId, NewsReadRecord record, CardListener listener) {
        if (!TextUtils.isEmpty(record.newsId)) {
            JSONObject json = buildRecordJson(record);
            addFavorite(record.freshId, record.extParams, json, listener);
        }
    }

    /**
     * Same fetch as getFavorites plus a read_tag query parameter.
     */
    public void getFavoritesByTag(String tag, final ActionListener listener)
    {
        Map map = new HashMap();
        map.put("read_tag", tag);
        loadFavorites(map, listener);
    }

    /**
     * Sends a DELETE to the provider/title URL with article_id and article_type as parameters.
     */
    public void removeFavorite(String postId, String provider, String title, String newsType, final CardListener listener) {
        Map map = new HashMap();
        map.put("article_id", postId);
        map.put("article_type", newsType);
        getRequestWithParams(Request.Method.DELETE,
                buildUrl(getFavoritesUrl(), provider, title),
                map, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (listener != null) {
                            listener.handle(null, jsonParser.parseStatus(response));
                        }
                    }
                }, listener);
    }

    public void removeFavoriteRecord(String fromPage, NewsReadRecord record, CardListener listener) {
        removeFavorite(fromPage, record.freshId, record.extParams, record.template, listener);
    }

    /**
     * Posts the given JSON body, for example one from buildRecordJson, to the provider/title URL.
     */
    public void addFavorite(String provider, String title, JSONObject jsonRequest, final CardListener listener)
    {
        postRequest(Request.Method.POST, buildUrl(getFavoritesUrl(), provider, title), jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(listener!=null) {
                    listener.handle(null, jsonParser.parseStatus(response));
                }
            }
        }, listener);
    }
}
