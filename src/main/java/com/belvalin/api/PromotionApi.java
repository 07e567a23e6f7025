package com.belvalin.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.api.parse.StatusParser;
import com.belvalin.beans.promotion.PromotionReadRecord;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.listener.CardListener;
import com.belvalin.listener.EventHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Promotion calls: the reading reward and the choice of which account keeps the balance.
 */
public class PromotionApi extends BaseApi {
    private static StatusParser statusParser = StatusParser.getInstance();

    /**
     * The handler gets the whole answer ("gain_coins", "promotion"...).
     */
    public void reportPromotion(PromotionReadRecord record, final EventHandler handler) {
        JSONObject json = new JSONObject();
        putJsonSafe(json, "news_id", record.newsId);
        putJsonSafe(json, "article_type", record.template);
        putJsonSafe(json, "screen_height", record.screenHeight);
        putJsonSafe(json, "read_position", record.readPosition);
        putJsonSafe(json, "content_height", record.contentHeight);
        putJsonSafe(json, "word_count", record.wordCount);
        putJsonSafe(json, "scroll_time", record.scrollTime);
        putJsonSafe(json, "touch_count", record.touchCount);
        // Only firstTouch is checked, so lastTouch must be set whenever firstTouch is, each with
        // two entries.
        if (record.firstTouch != null) {
            // Each touch is sent as a two-entry array, [x, y].
            putJsonSafe(json, "first_touch", new JSONArray().put(record.firstTouch[0]).put(record.firstTouch[1]));
            putJsonSafe(json, "last_touch", new JSONArray().put(record.lastTouch[0]).put(record.lastTouch[1]));
        }
        postRequest(Request.Method.POST, ApiEndpoints.apiV1Url + "promotion/read/", json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (handler != null) {
                    // The answer is passed unparsed, so the handler reads its keys itself.
                    handler.handle(null, response);
                }
            }
        }, handler);
    }

    /**
     * account is "fb" or "device".
     */
    public void syncUserPrefs(String account, final CardListener listener) {
        JSONObject json = new JSONObject();
        // The value goes as given; only "fb" and "device" are meant.
        putJsonSafe(json, "account", account);
        postRequest(Request.Method.POST, ApiEndpoints.apiV1Url + "promotion/balance/", json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    // With a null listener, the answer is dropped without being parsed.
                    listener.handle(null, statusParser.parseStatus(response));
                }
            }
        }, listener);
    }
}
