/*
 * Shared request plumbing for the API clients. Subclasses build Volley JSON object or array
 * requests through the get, post and array helpers, each paired with a new ApiErrorListener, and
 * new requests are handed to the static RequestSender. ApiErrorListener turns a failure into an
 * ApiError for the caller's handler and logs it as an analytics event. An unreachable host leads
 * to an API host refresh and one resend on the base host, while a nonzero server error code can
 * park the request in a static list that is resent after a channel fetch succeeds.
 */
package com.belvalin.api;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.flurry.android.FlurryAgent;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.config.AppConfig;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.config3.ConfigManager;
import com.belvalin.listener.EventHandler;
import com.belvalin.n.account.request.DefaultRequestSender;
import com.belvalin.n.account.request.RequestSender;
import com.belvalin.network.ApiError;
import com.belvalin.sync.CategoryUpdater;
import com.belvalin.utils.CollectionUtils;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.FlurryManager;
import com.belvalin.utils.Logger;
import com.simple.net.RequestManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApi {

    protected static final String TAG = BaseApi.class.getSimpleName();
    /**
     * Static and shared by all subclasses and every ApiErrorListener: it queues requests, cancels
     * them by tag, and provides the token used in error reports and header refreshes.
     */
    protected static RequestSender tokenStore = new DefaultRequestSender();

    /**
     * Appends refresh_id and the optional tag string as a query, so url should carry no query of
     * its own. For example, url "a/comments/", contentUrl "x" and tagName "k=1" give
     * "a/comments/?refresh_id=x&k=1", and an empty tagName stops after "x".
     */
    protected String buildUrl(String url, String contentUrl, String tagName) {
        url += "?refresh_id=" + contentUrl;
        return TextUtils.isEmpty(tagName) ? url : (url + "&" + tagName);
    }

    protected JSONObject buildReadRecord(NewsReadRecord r, String type) {
        JSONObject json = new JSONObject();
        putJsonSafe(json, "event_type", type);
        putJsonSafe(json, "duration", r.durationSeconds);
        putJsonSafe(json, "news_id", r.newsId);
        putJsonSafe(json, "rank", r.rank);
        Timestamp tsTemp = new Timestamp(System.currentTimeMillis());
        putJsonSafe(json, "time", tsTemp.getTime());
        // JSONObject rejects NaN numbers, and putJsonSafe would then drop the key silently, so a
        // NaN progress is sent as 1; the ternary is float-typed, so it goes out as 1.0.
        putJsonSafe(json, "page_pos", Float.isNaN(r.progress) ? 1 : r.progress);
        putJsonSafe(json, "order", r.order);
        if (r.extras.size() > 0) {
            // Extras are written after the fixed fields and always as strings, so an extra named
            // rank or order replaces the numeric value set above.
            for (String key : r.extras.keySet()) {
                putJsonSafe(json, key, r.extras.getString(key, ""));
            }
        }
        if (!r.extras.containsKey("source")) {
            putJsonSafe(json, "source", "main");
        }
        return json;
    }

    protected void getRequest(int method, String url, Response.Listener listener, EventHandler handler) {
        getRequestWithParams(method, url, new HashMap(), listener, handler);
    }

    protected void getRequestWithParams(int method, String url, Map params, Response.Listener listener, EventHandler handler) {
        // The listener is created before the request and linked by setRequest right after, since
        // the request needs the listener and the listener needs the request for resends and host
        // switching.
        ApiErrorListener errorListener = new ApiErrorListener(handler, url);
        JsonObjectRequest request = new JsonObjectRequest(method, url, listener, errorListener);
        errorListener.setRequest(request);
        if (params != null) {
            try {
                request.getParams().putAll(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only this GET path turns caching off; the POST and array helpers leave the request's own
        // setting.
        request.setShouldCache(false);
        addRequest(request);
    }

    protected void postRequest(int method, String url, JSONObject params, Response.Listener listener, EventHandler handler) {
        ApiErrorListener errorListener = new ApiErrorListener(handler, url);
        JsonObjectRequest request = new JsonObjectRequest(method, url, params, listener, errorListener);
        errorListener.setRequest(request);
        addRequest(request);
    }

    /**
     * Same as postRequest, except the request is queued under tag so that cancelRequest with that
     * tag can drop it.
     */
    protected void postRequestWithTag(int method, String url, JSONObject params, Response.Listener listener, EventHandler handler, String tag) {
        ApiErrorListener errorListener = new ApiErrorListener(handler, url);
        JsonObjectRequest request = new JsonObjectRequest(method, url, params, listener, errorListener);
        errorListener.setRequest(request);
        addTaggedRequest(request, tag);
    }

    public void addRequest(Request r) {
        RequestManager rm = RequestManager.getInstance();
        addRequestToQueueWithCache(r, rm.getRequestQueue(), false, null);
    }

    protected void addRequestToQueue(Request r, RequestQueue queue) {
        addRequestToQueueWithCache(r, queue, false, null);
    }

    /**
     * Every queueing helper ends here, so each new request passes through the shared RequestSender
     * with cache and tag as given.
     */
    protected void addRequestToQueueWithCache(Request r, RequestQueue queue, boolean cache, String tag) {
        tokenStore.send(r, queue, cache, tag);
    }

    protected void addTaggedRequest(Request r, String tag) {
        RequestManager rm = RequestManager.getInstance();
        addRequestToQueueWithCache(r, rm.getRequestQueue(), false, tag);
    }

    protected void putParams(Request r, Map params) {
        if (params != null) {
            try {
                r.getParams().putAll(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void addRequestWithCache(Request r, boolean cache) {
        RequestManager rm = RequestManager.getInstance();
        addRequestToQueueWithCache(r, rm.getRequestQueue(), cache, null);
    }

    public void cancelRequest(Object tag) {
        tokenStore.cancel(tag);
    }

    /**
     * Swallows JSONException, so a rejected value such as a NaN or infinite number leaves the key
     * out with no sign to the caller.
     */
    protected void putJsonSafe(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // ignore exception
        }
    }

    public void getArrayRequest(int method, String url, Response.Listener listener, EventHandler handler) {
        getArrayRequestWithParams(method, url, null, listener, handler);
    }

    public void getArrayRequestWithParams(int method, String url, Map params, Response.Listener listener, EventHandler handler) {
        ApiErrorListener errorListener = new ApiErrorListener(handler, url);
        JsonArrayRequest request = new JsonArrayRequest(method, url, listener, errorListener);
        errorListener.setRequest(request);
        putParams(request, params);
        addRequest(request);
    }

    public static class ApiErrorListener implements Response.ErrorListener {

        /**
         * Filled by retryPendingRequests and emptied only by resendPending after a channel fetch
         * succeeds; requests from many listeners can collect here until then.
         */
        private static List pendingRequests = new ArrayList();
        private EventHandler callback;
        private Request request;
        private String token;
        private String url = "";
        private boolean hostSwitched;

        public ApiErrorListener(EventHandler callback) {
            this.callback = callback;
            // The token is read once at construction, so a report names the token in use when the
            // request was built, not a later one.
            this.token = tokenStore.getToken();
        }

        public ApiErrorListener(EventHandler callback, String url) {
            this.callback = callback;
            this.url = url;
            this.token = tokenStore.getToken();
        }

        /**
         * Returns null when there is no network response, so the callback then receives a null
         * error and a null result; such a failure is only reported and possibly resent on the base
         * host.
         */
        private ApiError toApiError(VolleyError error) {
            ApiError apiError = null;
            if (error == null || error.networkResponse == null) {
                handleNetworkError(error);
            } else {
                apiError = parseApiError(error);
            }
            return apiError;
        }
        private void retryPendingRequests(final int code) {
            // Runs on a 403 err_code, or on any nonzero code while no channel fetch is in progress
            // and the app is not registered.
            if (code == 403 || isNetworkAllowed()) {
                // keep the failed request and resend all pending ones once the update succeeds
                if (request != null) {
                    pendingRequests.add(request);
                }
                // Each qualifying failure starts its own channel fetch; the first that returns a
                // nonempty list without error resends everything parked so far.
                CategoryUpdater.fetchChannels(new EventHandler() {
                    @Override
                    public void handle(ApiError error, Object result) {
                        handleChannels(error, (List) result);
                    }

                    public void handleChannels(ApiError error, List channels) {
                        if (error == null && CollectionUtils.isNotEmpty(channels)) {
                            resendPending();
                        }
                    }
                });
            }
        }

        private void reportError(ApiError apiError) {
            // Analytics is initialised before each event, then http_err is logged with code,
            // message, device id, token, URL and app version.
            FlurryManager.getInstance().initFlurry(BelvaLinApp.getInstance());
            Map params = new HashMap();
            params.put("err_code", String.valueOf(apiError.code));
            params.put("err_msg", apiError.message);
            Logger.logInfo("error info: ", "error_code: " +String.valueOf(apiError.code) + "err_msg: " + apiError.message);
            params.put("did", AppConfig.getInstance().getDeviceUniqueId());
            params.put("token", token);
            params.put("url", url);
            params.put("app_version", DeviceUtils.getVersionName(BelvaLinApp.getInstance()));
            FlurryAgent.logEvent("http_err", params);
        }

        public static boolean isNetworkAllowed() {
            // True only when CategoryUpdater is not currently fetching and the app config reports
            // not registered.
            return !CategoryUpdater.fetching && !AppConfig.getInstance().isRegistered();
        }

        private void switchToFallbackHost() {
            // Nothing happens without a request, after an earlier switch by this listener, or when
            // the request already targets the base host, so the request is never resent to the
            // host it was just sent to.
            if (request != null && !hostSwitched) {
                Uri current = Uri.parse(request.getUrl());
                String fallback = request.getUrl();
                Uri host = Uri.parse(ApiEndpoints.getBaseHost());
                if (TextUtils.equals(current.getHost(), host.getHost())) {
                    return;
                }
                // Only the host part is swapped, so the path and query stay the same, and the same
                // request object is re-added, once.
                hostSwitched = true;
                request.setUrl(fallback.replace(current.getHost(), host.getHost()));
                RequestManager.getInstance().add(request);

            }
        }

        /**
         * Volley's message for a wrapped exception is the cause's toString, so an unknown host
         * reads "java.net.UnknownHostException: ..."; an HTML body and a connection reset count
         * the same, but only while the device reports a connection.
         */
        private boolean isUnknownHostError(VolleyError error) {
            if (error != null) {
                BelvaLinApp app = BelvaLinApp.getInstance();
                String knownException = "java.net.UnknownHostException";
                String knownHtmlException = "<html>";
                String conn_reset = "ECONNRESET";
                String msg = error.getMessage();
                return !TextUtils.isEmpty(msg) && DeviceUtils.isNetworkConnected(app) &&
                        (msg.startsWith(knownException) || msg.contains(knownHtmlException) || msg.contains(conn_reset));
            }
            return false;
        }

        /**
         * Requests that carried an Authorization header get it rewritten with the token the
         * RequestSender holds now; the others are resent unchanged.
         */
        private void resendPending() {
            try {
                for (Request r : (List<Request>)pendingRequests) {
                    if (r.getHeaders().containsKey("Authorization")) {
                        r.addHeader("Authorization", "HIN " + tokenStore.getToken());
                    }
                    RequestManager.getInstance().add(r);
                }
            } catch (Exception e) { e.printStackTrace(); }
            // Cleared even if the loop threw part way, so any requests not yet re-added are
            // dropped.
            pendingRequests.clear();
        }

        private void handleNetworkError(VolleyError error) {
            if (isUnknownHostError(error)) {
                reportError(ApiError.of(getStatusCode(error), error.getMessage()));
                Logger.logError("", "### handleUnknownHostException 异常 : " + error.getMessage());
                ConfigManager.getInstance().refreshApiHost(BelvaLinApp.getInstance());
                switchToFallbackHost();
            } else if (error != null) {
                String msg = error.getMessage();
                msg = TextUtils.isEmpty(msg) ? error.toString() : msg;
                reportError(ApiError.of(getStatusCode(error), msg));
            }
        }

        private int getStatusCode(VolleyError error) {
            return error != null && error.networkResponse != null ? error.networkResponse.statusCode : -1;
        }

        /**
         * Expects a JSON body with err_code and err_msg. For example, {"err_code": 403, "err_msg":
         * "..."} gives ApiError(403, ...) and starts the resend path, while a body without
         * err_code yields code 0 and no resend.
         */
        private ApiError parseApiError(VolleyError error) {
            ApiError apiError = null;
            try {
                String msg = new String(error.networkResponse.data);
                JSONObject json = new JSONObject(msg);
                int errorCode = json.optInt("err_code");
                if (errorCode != 0) {
                    retryPendingRequests(errorCode);
                }
                apiError = ApiError.of(errorCode, json.optString("err_msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Still null only when the body is not valid JSON; the HTTP status and Volley's
            // message are then used instead.
            if (apiError == null) {
                apiError = ApiError.of(getStatusCode(error), error.getMessage());
            }
            reportError(apiError);
            return apiError;
        }

        /**
         * Called right after the request is built; the request's URL is used only if the
         * constructor left url empty, as the one-argument constructor does.
         */
        public void setRequest(Request request) {
            this.request = request;
            if (TextUtils.isEmpty(url) && this.request != null) {
                url = this.request.getUrl();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // All conversion, reporting, resending and host switching happen inside toApiError, so
            // a listener with no callback does none of them.
            if (callback != null) {
                callback.handle(toApiError(error), null);
            }
        }
    }
}
