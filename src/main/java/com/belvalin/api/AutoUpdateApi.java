/*
 * Asks the server about app updates in two ways. fetchUpdate sends a GET to the version-2
 * apps/auto_update/ endpoint and passes the parsed app info to an EventHandler. checkUpdate posts
 * channel and version details to the version-1 endpoint and reports a parsed status. Both parsers
 * are static, so every instance shares them.
 */
package com.belvalin.api;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

import com.belvalin.api.parse.AppInfoParser;
import com.belvalin.api.parse.StatusParser;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.listener.CardListener;
import com.belvalin.listener.EventHandler;

public class AutoUpdateApi extends BaseApi {

    private static AppInfoParser updateParser = new AppInfoParser();
    static StatusParser defaultParser = StatusParser.getInstance();

    public void fetchUpdate(final EventHandler handler) {
        getRequest(Request.Method.GET, ApiEndpoints.apiV2Url + "apps/auto_update/", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (handler != null) {
                    handler.handle(null, updateParser.parseAppInfo(jsonObject));
                }
            }
        }, handler);
    }

    public void checkUpdate(String channel, String version, int vcode, final CardListener listener) {
        // Through this public entry point the type field is always the literal "success".
        requestUpdate("success", channel, version, vcode, listener);
    }

    private void requestUpdate(String type, String channel, String version, int vcode, final CardListener listener) {
        String url = ApiEndpoints.apiV1Url + "apps/auto_update/";
        final JSONObject json = new JSONObject();
        putJsonSafe(json, "type", type);
        putJsonSafe(json, "channel", channel);
        putJsonSafe(json, "version", version);
        putJsonSafe(json, "vcode", vcode);

        // Null is passed as the error handler, so the ApiErrorListener has no callback, and a
        // failed check reaches neither the listener nor the error reporting.
        postRequest(Request.Method.POST, url, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (listener != null) {
                    listener.handle(null, defaultParser.parseStatus(jsonObject));
                }
            }
        }, null);
    }



}
