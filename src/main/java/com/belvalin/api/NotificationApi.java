package com.belvalin.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.listener.PopupListener;

import org.json.JSONObject;

/**
 * The notification centre's unread count.
 */
public class NotificationApi extends BaseApi {

    public void fetchUnreadCount(final PopupListener listener) {
        getRequest(Request.Method.GET, ApiEndpoints.apiV1Url + "users/mine/notifications/unread/", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    // optInt gives 0 when "count" is missing or not a number, so such an answer
                    // reads as no unread notices.
                    listener.handle(null, response.optInt("count"));
                }
            }
        }, listener);
    }
}
