/*
 * Loads and saves the user's news channel selection. fetchCategories and fetchChosenCategories
 * read channel lists and hand the parsed ChannelItems to a handler, while saveChosenCategories and
 * saveInterestsWithCallback post keys back. Saving chosen categories needs a logged-in session.
 * Without one, or when the server does not confirm, the customize-upload flag in
 * CustomizeCategoryConfig is set to true, and a confirmed save clears it.
 */
package com.belvalin.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.api.parse.ChannelParser;
import com.belvalin.api.parse.StatusParser;
import com.belvalin.account.UserSession;
import com.belvalin.beans.ChannelItem;
import com.belvalin.config.CustomizeCategoryConfig;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.listener.CardListener;
import com.belvalin.listener.EventHandler;
import com.belvalin.mvp.base.ChannelPresenter;
import com.belvalin.utils.helper.AutoLocationManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryApi extends BaseApi {

    private static ChannelParser categoryParser = new ChannelParser();
    private static StatusParser defaultParser = StatusParser.getInstance();

    /**
     * Turns ChannelItems into the key list that is posted: the rec item is dropped and the item
     * matching the current city key is sent as local. For example, keys rec, sports and c1 with
     * city key c1 become sports and local.
     */
    private List toChannelKeys(List temp) {
        String cityKey = AutoLocationManager.getInstance().getCityKey();
        List channels = new ArrayList();
        for (Object o : temp) {
            ChannelItem item = (ChannelItem) o;
            if (!item.key.equals("rec")) {
                if (!TextUtils.isEmpty(cityKey) && cityKey.equals(item.key)) {
                    channels.add("local");
                } else {
                    channels.add(item.key);
                }
            }
        }
        return channels;
    }

    public void fetchCategories(final EventHandler handler) {
        getArrayRequest(Request.Method.GET, ApiEndpoints.apiV7Url + "categories/sorted/", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                if (handler != null) {
                    handler.handle(null, categoryParser.parseChannels(jsonArray));
                }
            }
        }, handler);
    }

    public void saveCategories(List temp) {
        saveChosenCategories(temp, null);
    }

    public void saveInterestsWithCallback(List temp, final CardListener listener) {
        String url = ApiEndpoints.apiV1Url + "users/mine/interest/";
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i < temp.size(); i++) {
            array.put(temp.get(i));
        }
        putJsonSafe(json, "interest", array);
        // Sent alongside the list, with the same value 7 that the chosen-categories calls use.
        putJsonSafe(json, "cate_version", 7);
        postRequest(Request.Method.POST, url, json, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject jsonObject) {
                // The listener hears the status before any returned categories are stored, and as
                // the error handler it also receives network errors.
                if(listener != null) {
                    listener.handle(null, defaultParser.parseStatus(jsonObject));
                }
                if (jsonObject != null) {
                    JSONArray categoriesJson = jsonObject.optJSONArray("categories");
                    // Only a nonempty categories array replaces the saved channels; a missing or
                    // empty one leaves them untouched.
                    if (categoriesJson != null && categoriesJson.length() > 0) {
                        new ChannelPresenter().saveChannels(categoryParser.parseChannels(categoriesJson));
                    }
                }
            }
        }, listener);
    }

    public void fetchChosenCategories(final EventHandler handler) {
        getArrayRequest(Request.Method.GET, ApiEndpoints.apiV1Url + "users/mine/categories/chosen/?cate_version=7", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonObject) {
                if (handler != null) {
                    // A null or empty array calls no handler at all, so the caller gets neither a
                    // result nor an error.
                    if(jsonObject != null && jsonObject.length() > 0)
                        handler.handle(null, categoryParser.parseChannels(jsonObject));
                }
            }
        }, handler);
    }

    public void saveChosenCategories(List temp, final CardListener listener) {
        // Without a login no request is made: the upload flag is set and the listener gets false.
        if (!UserSession.getInstance().isLoggedIn()) {
            CustomizeCategoryConfig.getInstance().setCustomizeCateUpload(true);
            if (listener != null) {
                listener.handle(null, false);
            }
            return;
        }
        List list = toChannelKeys(temp);

        String url = ApiEndpoints.apiV1Url + "users/mine/categories/chosen/";
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            array.put(list.get(i));
        }
        putJsonSafe(json, "categories", array);
        putJsonSafe(json, "cate_version", 7);
        postRequest(Request.Method.POST, url, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Boolean status = defaultParser.parseStatus(jsonObject);
                // A null status counts as failure, and the flag is set to the opposite of success,
                // so only a confirmed save clears it. A transport error goes to the listener
                // through the error handler and leaves the flag as it was.
                boolean success = status != null && status;
                CustomizeCategoryConfig.getInstance().setCustomizeCateUpload(!success);
                if (listener != null) {
                    listener.handle(null, success);
                }
            }
        }, listener);
    }
}
