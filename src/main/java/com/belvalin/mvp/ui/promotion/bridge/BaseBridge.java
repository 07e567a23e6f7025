/*
 * Serves a web page's calls for HTTP requests, device and login data, toasts and app navigation,
 * answering each through its JsCallback. The public handlers take a JSON request and a callback;
 * the HTTP ones build the URL, check that it targets the API host, and queue a Volley
 * JsonObjectRequest on one static BaseApi. Successes go back through respondUnlessDetached, which
 * resets the static isNetworkOffline flag. Failures go through ResponseCallback, which may set
 * that flag. GET responses without err_code are cached per URL and params, replayed when a later
 * identical GET fails, and cleared on detach.
 */
package com.belvalin.mvp.ui.promotion.bridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.event.ActionMessage;
import com.belvalin.event.Label;
import com.belvalin.event.StringHolder;
import com.belvalin.listener.EventHandler;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.newsdetail.presenter.PromotionPresenter;
import com.belvalin.mvp.ui.promotion.utils.PromotionPrefs;
import com.belvalin.mvp.ui.viewsource.NewsSourceActivity;
import com.belvalin.network.ApiError;
import com.belvalin.network.ApiResponseListener;
import com.belvalin.api.BaseApi;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.account.UserSession;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.Logger;
import com.belvalin.utils.helper.ToastUtils;
import com.simple.jsbridge.JavaBridge;
import com.simple.jsbridge.JsCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class BaseBridge extends JavaBridge {

    /**
     * Shared by every bridge instance, so all pages' requests go through one queue manager.
     */
    private static BaseApi requestManager = new BaseApi();

    /**
     * Static and shared across bridges: set true only when a request fails with no cached fallback
     * while the device is offline, and reset by any successful response.
     */
    public static boolean isNetworkOffline = false;

    // key = requestUrl plus request params
    private final Map cachedResponses;

    /**
     * The cache starts empty for each bridge instance.
     */
    public BaseBridge(String baseUrl, WebView webView) {
        super(baseUrl, webView);
        cachedResponses = new HashMap();
    }

    /**
     * The request and params may be null, and an empty params object is skipped.
     */
    private void addParams(Request request, JSONObject jsonObject) {

        if (request == null) return;
        if (jsonObject == null) return;
        if (jsonObject.length() == 0) return;

        // Only GET and DELETE get their params added one by one as string values; for POST and PUT
        // the params object was already given to the request constructor as its JSON body.
        if (request.getMethod() == Request.Method.GET || request.getMethod() == Request.Method.DELETE) {
            try {
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    request.addParam(key, jsonObject.optString(key));
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * A missing url yields an empty string, which isApiHostUrl rejects.
     */
    private String buildUrl(JSONObject ajsReqParam) {
        String url = ajsReqParam.optString("url", "");
        String baseHost = ApiEndpoints.getBaseHost();
        // A relative path is joined onto the base host, so "/a" with base host B becomes B + "/a".
        if (url.startsWith("/")) {
            url = baseHost + url;
        }

        // Returns "" unless the final URL has the same scheme and authority as the base host,
        // compared case-insensitively; a full URL on another host is therefore dropped.
        return isApiHostUrl(url, baseHost) ? url : "";
    }

    /**
     * Paths, queries and ports beyond the authority string are not compared; an empty URL or base
     * host always fails.
     */
    private static boolean isApiHostUrl(String url, String baseHost) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(baseHost)) return false;
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(baseHost);
        return target.getScheme() != null
                && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getAuthority() != null
                && target.getAuthority().equalsIgnoreCase(base.getAuthority());
    }

    /**
     * A null callback is ignored, so callers can answer unconditionally.
     */
    protected static void respond(JsCallback jsCallback, JSONObject jsonObject) {
        if (jsCallback == null) return;
        jsCallback.onResult(jsonObject);
    }

    protected static void respondEmpty(JsCallback jsCallback) {
        respond(jsCallback, new JSONObject());
    }

    /**
     * Returns null once detached, so callers must check isDetached first.
     */
    protected Context getContext() {
        return isDetached() ? null : getWebView().getContext();
    }

    /**
     * The validity checks repeat those of the public handlers so that subclasses calling this
     * directly get the same filtering.
     */
    protected void sendRequest(final int method, final JSONObject jsReqParam, final ApiResponseListener responseListener, final EventHandler eventHandler) {
        if (isDetached()) return;
        if (isInvalidRequest(jsReqParam)) return;

        Logger.logError("", "### js http req param : " + jsReqParam.toString());

        final String url = buildUrl(jsReqParam);

        // May be null when the page sends no params; the request then has no body and addParams
        // does nothing.
        JSONObject params = jsReqParam.optJSONObject("params");

        // The error listener is created before the request it reports on, so the request is handed
        // to it afterwards through setRequest.
        BaseApi.ApiErrorListener apiErrorListener = new BaseApi.ApiErrorListener(eventHandler, url);
        final JsonObjectRequest request = new JsonObjectRequest(
                method,
                url,
                params,
                responseListener,
                apiErrorListener
        );

        // For GET and DELETE the params are also added to the request one by one.
        addParams(request, params);

        apiErrorListener.setRequest(request);
        requestManager.addRequest(request);
    }

    /**
     * Any successful response, even one sent after detach, clears the offline flag before the
     * callback is checked.
     */
    protected void respondUnlessDetached(JsCallback jsCallback, JSONObject jsonObject) {
        isNetworkOffline = false;
        if (isDetachedOrNull(jsCallback)) return;
        jsCallback.onResult(jsonObject);
    }

    /**
     * Rejects null input, a missing url, the literal string "null" in any case, and any URL that
     * buildUrl drops for pointing off the API host.
     */
    protected boolean isInvalidRequest(JSONObject jsReqParam) {
        return jsReqParam == null
                || TextUtils.isEmpty(jsReqParam.optString("url"))
                || "null".equalsIgnoreCase(jsReqParam.optString("url"))
                || TextUtils.isEmpty(buildUrl(jsReqParam));
    }

    /**
     * http delete request
     */
    public void delete(JSONObject jsReqParam, final JsCallback jsCallback) {
        if (isDetached()) return;
        if (isInvalidRequest(jsReqParam)) {
            return;
        }

        // A DELETE success is passed on unchanged; unlike get and post, it does not update the
        // promotion prefs.
        sendRequest(Request.Method.DELETE, jsReqParam, new ApiResponseListener() {
            public void onSuccess(JSONObject jsonObject) {
                respondUnlessDetached(jsCallback, jsonObject);
            }

            @Override
            public void onResponse(Object response) {
                onSuccess((JSONObject) response);
            }
        }, new ResponseCallback(jsCallback));
    }

    @Override
    public void detach() {
        super.detach();

        // Dropping cached responses means a detached bridge can no longer replay old GET results
        // on error.
        cachedResponses.clear();
    }

    protected boolean isDetachedOrNull(JsCallback jsCallback) {
        return isDetached() || (jsCallback == null);
    }

    /**
     * http get request
     */
    public void get(JSONObject jsReqParam, final JsCallback jsCallback) {

        if (isDetached()) return;
        if (isInvalidRequest(jsReqParam)) return;

        final String url = buildUrl(jsReqParam);
        // The key is the URL, a space, then the params text; a missing params object becomes the
        // text "null", so two GETs share a key only when URL and params serialize alike.
        final String cacheKey = url + " " + String.valueOf(jsReqParam.optJSONObject("params"));
        sendRequest(Request.Method.GET, jsReqParam, new ApiResponseListener() {
            public void onSuccess(JSONObject jsonObject) {
                // Responses carrying err_code are not cached, so an error is never replayed as a
                // fallback.
                if (jsonObject != null && !jsonObject.has("err_code")) {
                    cachedResponses.put(cacheKey, jsonObject);
                }

                respondUnlessDetached(jsCallback, jsonObject);

                // Every GET response is also offered to the promotion prefs, which ignore nulls
                // and use only promotion fields.
                PromotionPrefs.savePromotion(jsonObject);
            }

            @Override
            public void onResponse(Object response) {
                onSuccess((JSONObject) response);
            }
        }, new ResponseCallback(jsCallback, (JSONObject) cachedResponses.get(cacheKey)));
    }

    /**
     * get user's did
     */
    public void getUserDid(JSONObject jsReqParam, JsCallback jsCallback) {

        // Both fields are added in one try block, so if the first put throws, the package field is
        // skipped and the page gets whatever was added so far.
        if (isDetachedOrNull(jsCallback)) return;

        JSONObject data = new JSONObject();
        try {
            data.put("did", DeviceUtils.getGoogleAdId(BelvaLinApp.getInstance()));
            data.put("package", BelvaLinApp.getInstance().getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        jsCallback.onResult(data);
    }

    /**
     * get user's login status
     */
    public void isLogined(JSONObject jsReqParam, JsCallback jsCallback) {

        if (isDetachedOrNull(jsCallback)) return;

        JSONObject data = new JSONObject();
        try {
            data.put("login", 1);

            // login is always 1; user_type is "fb" when the user session is logged in and "device"
            // otherwise.
            data.put("user_type", UserSession.getInstance().isLoggedIn() ? "fb" : "device");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        jsCallback.onResult(data);
    }

    public void onVideoError(JSONObject jsonObject, JsCallback jsCallback) {
        if (isDetached()) return;

        // An absent newsId gives an empty string, so no event is posted, but the callback is still
        // answered.
        String newsId = jsonObject.optString("newsId");

        if (!TextUtils.isEmpty(newsId)) {
            Label label = new Label(3);
            label.label = newsId;
            EventBus.getDefault().post(label);
        }

        if (jsCallback != null) {
            jsCallback.onResult(new JSONObject());
        }
    }


    public void openADeepLink(JSONObject jsonObject, JsCallback jsCallback) {

        if (isDetached()) return;

        // An event holding an empty string is posted before the check-in page is entered; the
        // callback is never answered.
        StringHolder stringHolder = new StringHolder();
        stringHolder.value = "";
        EventBus.getDefault().post(stringHolder);

        PromotionPresenter.enterCheckInPage();
    }

    /**
     * js bridge: reload webpage
     */
    public boolean reload(JSONObject jsonObject, JsCallback jsCallback) {

        // The callback is answered before the detach check, so the page gets an empty reply even
        // when nothing else happens.
        if (jsCallback != null) {
            jsCallback.onResult(new JSONObject());
        }

        if (isDetached()) return false;

        // Returns false when detached or offline; when online an action message is posted, and
        // when offline a short toast is shown instead.
        boolean isNetworkConnected = DeviceUtils.isNetworkConnected(BelvaLinApp.getInstance());
        if (isNetworkConnected) {
            EventBus.getDefault().post(ActionMessage.ofSeventh());
        } else {
            ToastUtils.showShortToast(getContext(), R.string.eu);
        }

        return isNetworkConnected;
    }

    public void openAWebView(JSONObject jsonObject, JsCallback jsCallback) {
        if (isDetached()) return;

        // Starts the source activity with an empty url extra; the request body and the callback
        // are not used.
        Intent intent = new Intent(getContext(), NewsSourceActivity.class);
        intent.putExtra("url", "");
        getContext().startActivity(intent);
    }

    /**
     * http post request
     */
    public void post(JSONObject jsReqParam, final JsCallback jsCallback) {
        if (isDetached()) return;
        if (isInvalidRequest(jsReqParam)) return;

        // Like get, a POST success is also offered to the promotion prefs, but POST responses are
        // not cached.
        sendRequest(Request.Method.POST, jsReqParam, new ApiResponseListener() {
            public void onSuccess(JSONObject jsonObject) {
                respondUnlessDetached(jsCallback, jsonObject);
                PromotionPrefs.savePromotion(jsonObject);
            }

            @Override
            public void onResponse(Object response) {
                onSuccess((JSONObject) response);
            }
        }, new ResponseCallback(jsCallback));
    }

    /**
     * http put request
     */
    public void put(JSONObject jsReqParam, final JsCallback jsCallback) {
        if (isDetached()) return;
        if (isInvalidRequest(jsReqParam)) return;

        // A PUT success is passed on unchanged, with no caching and no prefs update.
        sendRequest(Request.Method.PUT, jsReqParam, new ApiResponseListener() {
            public void onSuccess(JSONObject jsonObject) {
                respondUnlessDetached(jsCallback, jsonObject);
            }

            @Override
            public void onResponse(Object response) {
                onSuccess((JSONObject) response);
            }
        }, new ResponseCallback(jsCallback));
    }

    /**
     * js bridge: show toast txt
     */
    public void toast(JSONObject jsReqParam, JsCallback jsCallback) {
        if (isDetached()) return;

        // the "long" flag is read but ignored
        jsReqParam.optBoolean("long", false);
        ToastUtils.showShortToast(getWebView().getContext(), jsReqParam.optString("msg"));
    }

    /**
     * Bridges API errors to the page: with a fallback the page gets that earlier JSON, otherwise
     * an error object with err_code and msg.
     */
    public static class ResponseCallback implements EventHandler {

        private JsCallback callback;

        /**
         * Set only by the two-argument constructor; get passes its cached response, which may be
         * null.
         */
        private JSONObject fallbackJson;

        public ResponseCallback(final JsCallback callback) {
            this.callback = callback;
        }

        public ResponseCallback(final JsCallback callback, JSONObject obj) {
            this.callback = callback;
            this.fallbackJson = obj;
        }

        /**
         * If put throws, the object may lack one or both fields.
         */
        private static JSONObject buildErrorJson(int errorCode, String errorMsg) {
            JSONObject json = new JSONObject();
            try {
                json.put("err_code", errorCode);
                json.put("msg", errorMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * The log line runs even when callback is null, before the early return.
         */
        public void onError(ApiError error, Integer integer) {
            Log.e("", "### js bridge http error : " + callback);
            if (callback == null) return;

            // A cached fallback hides the error completely, so isNetworkOffline is left unchanged
            // in that case.
            if (fallbackJson != null) {
                callback.onResult(fallbackJson);
            } else {

                if (error != null) {
                    // A null error becomes err_code -1 with the app's string resource as the
                    // message.
                    callback.onResult(buildErrorJson(error.code, error.message));
                } else {
                    callback.onResult(buildErrorJson(-1, BelvaLinApp.getInstance().getString(R.string.eu)));
                }

                // The offline flag is only ever set here, after an error reply has been sent.
                if (!DeviceUtils.isNetworkConnected(BelvaLinApp.getInstance())) {
                    isNetworkOffline = true;
                }
            }
        }

        /**
         * The second argument is cast to Integer, so handle must only receive an Integer or null.
         */
        @Override
        public void handle(ApiError error, Object object) {
            onError(error, (Integer) object);
        }
    }
}
