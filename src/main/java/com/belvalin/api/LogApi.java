package com.belvalin.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.api.parse.StatusParser;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.listener.CardListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reading and usage reports: read time, shares, clicks and display settings. Each answer is a
 * status.
 */
public class LogApi extends BaseApi {
    private static StatusParser statusParser = StatusParser.getInstance();

    /**
     * The record's read fields, with the article type, posted to logs/{kind}/ with its refresh id
     * and track params.
     */
    private void postRecord(String kind, NewsReadRecord record, String type, CardListener listener) {
        // For every kind, record.template is sent as article_type next to the read fields.
        JSONObject json = buildReadRecord(record, type);
        putJsonSafe(json, "article_type", record.template);
        // The record's refresh id and track params go into the URL, not the body.
        String url = buildUrl(ApiEndpoints.apiV1Url + "logs/" + kind + "/", record.freshId, record.extParams);
        postStatus(url, json, listener);
    }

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

    public void reportStaying(NewsReadRecord record, CardListener listener) {
        // kind picks the path (logs/read/), and type goes into the body ("READ").
        postRecord("read", record, "READ", listener);
    }

    public void reportShare(NewsReadRecord record) {
        // With no listener, the status is not read.
        postRecord("share", record, "SHARE", null);
    }

    /**
     * The list is read here, before returning, since the caller clears it afterwards.
     */
    public void reportClickedArticles(String channel, int count, List reads) {
        // Every element must be a NewsItem, or the cast throws; an empty list sends an empty
        // "clicked" array.
        JSONArray ids = new JSONArray();
        for (Object read : reads) {
            ids.put(((NewsItem) read).id);
        }
        JSONObject json = new JSONObject();
        putJsonSafe(json, "category", channel);
        // count is sent as given; it need not equal the number of ids.
        putJsonSafe(json, "count", count);
        putJsonSafe(json, "clicked", ids);
        postStatus(ApiEndpoints.apiV1Url + "logs/clicks/", json, null);
    }

    public void reportFontSizeChange(String fontSize) {
        JSONObject json = new JSONObject();
        putJsonSafe(json, "font_size", fontSize);
        // Font size and no-picture mode share logs/settings/, each call sending only its own key.
        postStatus(ApiEndpoints.apiV1Url + "logs/settings/", json, null);
    }

    public void sendNoPicMode(boolean enable) {
        JSONObject json = new JSONObject();
        putJsonSafe(json, "no_pic_mode", enable);
        postStatus(ApiEndpoints.apiV1Url + "logs/settings/", json, null);
    }

    /**
     * The action ("click"...) and source come from the item's extras.
     */
    public void sendNewsEvent(NewsItem item, CardListener listener) {
        // Here contentUrl and tagName take the two URL slots that postRecord fills with refresh id
        // and track params.
        String url = buildUrl(ApiEndpoints.apiV1Url + "logs/event/", item.contentUrl, item.tagName);
        JSONObject json = new JSONObject();
        putJsonSafe(json, "news_id", item.id);
        putJsonSafe(json, "article_type", item.template);
        // A missing action is sent as "" and a missing source as "main"; extras must not be null.
        putJsonSafe(json, "action", item.extras.getString("action", ""));
        putJsonSafe(json, "source", item.extras.getString("news_source", "main"));
        postStatus(url, json, listener);
    }
}
