package com.belvalin.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belvalin.api.parse.StatusParser;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.listener.CardListener;
import com.belvalin.push.common.PushType;
import com.simple.net.RequestManager;

import org.json.JSONObject;

/**
 * Binds a push token to the signed-in device, and unbinds it from the host of an earlier language.
 */
public class BindingApi extends BaseApi {
    /**
     * One parser shared by every instance.
     */
    private static StatusParser statusParser = StatusParser.getInstance();

    /**
     * The bind and the unbind share this success path; with a null listener, the answer is dropped
     * without being parsed.
     */
    private Response.Listener<JSONObject> statusListener(final CardListener listener) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    listener.handle(null, statusParser.parseStatus(response));
                }
            }
        };
    }

    public void bindPushAccount(PushType pushType, String pushToken, CardListener listener) {
        JSONObject json = new JSONObject();
        putJsonSafe(json, "push_type", pushType.getValue());
        putJsonSafe(json, "token", pushToken);
        // users/mine names the signed-in user, so no user id is sent.
        postRequest(Request.Method.POST, ApiEndpoints.apiV1Url + "users/mine/push_token/", json,
                statusListener(listener), listener);
    }

    /**
     * Unbinds on the given host (the earlier language's), authorized with that language's user
     * token.
     */
    public void bindPushAccountToServer(PushType pushType, String host, String userToken, CardListener listener) {
        // The host is joined as is, so a host ending in "/" gives a double slash before v1.
        String url = host + "/v1/users/mine/push_token/";
        ApiErrorListener errorListener = new ApiErrorListener(listener, url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.DELETE, url, statusListener(listener), errorListener);
        // The request needs the error listener to be built, so the listener gets the request
        // afterwards.
        errorListener.setRequest(request);
        // push_type is sent as a request parameter, since this DELETE carries no JSON body.
        request.addParam("push_type", pushType.getValue());
        addRequestToQueueWithCache(request, RequestManager.getInstance().getRequestQueue(), false, userToken);
    }
}
