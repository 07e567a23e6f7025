/*
 * Decorates Volley requests before queueing: a 20 s timeout with no retries, common device and app
 * parameters merged into the request params, caching off, those params appended to the URL for
 * GET, POST and DELETE, and an Authorization header unless skipped. Common parameters live in one
 * static map: the fixed fields are filled once while it is empty, and network, id, operator and
 * phone fields are rewritten on each call. The token comes from the argument, else the logged-in
 * session user, else the user cached in AppConfig.
 */
package com.belvalin.n.account.request;

import android.os.Build;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.app.config.ConfigManager;
import com.belvalin.app.device.DeviceInfo;
import com.belvalin.channel.ChannelConfig;
import com.belvalin.config.AppConfig;
import com.belvalin.mvp.ui.main.newslist.presenter.action.SharePresenter;
import com.belvalin.crypto.DeviceInfoEncoder;
import com.belvalin.permissions.PermissionUtils;
import com.belvalin.account.UserSession;
import com.belvalin.utils.DeviceUtils;
import com.simple.net.RequestManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class DefaultRequestSender implements RequestSender {
    /**
     * Raw static map shared by all senders and returned directly by commonParams, so every caller
     * sees later updates to it.
     */
    protected static Map params = new HashMap();

    /**
     * 20000 ms timeout, 0 retries and a backoff multiplier of 1.0, so each request gets exactly
     * one attempt.
     */
    private void applyRetryPolicy(Request request) {
        request.setRetryPolicy(new DefaultRetryPolicy(20*1000,
                0, 1.0f));
    }

    /**
     * An empty argument falls back to getToken; if that is empty too, no header is added. The
     * value is the prefix "HIN " followed by the token.
     */
    private void addAuthHeader(Request request, String token) {
        if (TextUtils.isEmpty(token)) {
            token = getToken();
        }
        if (!TextUtils.isEmpty(token)) {
            request.addHeader("Authorization", "HIN " + token);
        }
    }

    private void addCommonParams(Request request) {
        try {
            // Any exception from getParams or putAll is printed and the request goes out without
            // the common params.
            request.getParams().putAll(commonParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void appendParamsToUrl(Request request) {
        String url = request.getUrl();
        StringBuilder builder = new StringBuilder(url);
        // Picks the separator so existing queries survive: "/x?a=1" becomes
        // "/x?a=1&os=android...", while "/x" becomes "/x?os=android...".
        if (url.contains("?")) {
            builder.append("&");
        } else {
            builder.append("?");
        }
        builder.append(encodeParams(request));
        request.setUrl(builder.toString());
    }

    /**
     * Returns "" when reading the params fails, so the URL then ends with a bare "?" or "&".
     */
    private String encodeParams(Request request) {
        String params = "";
        try {
            params = buildQueryString(request.getParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Joins key=value pairs with "&" without encoding; values that need it (device, timezone,
     * operator) are encoded in commonParams. Example: {os=android, se=1} gives "os=android&se=1"
     * in map iteration order. An empty map gives "".
     */
    String buildQueryString(Map map) {
        StringBuilder paramsString = new StringBuilder();
        Set<String> paramsKeys = map.keySet();

        for (String key : paramsKeys) {
            paramsString.append(key).append("=")
                    .append(map.get(key))
                    .append("&");
        }
        if (paramsString.toString().endsWith("&")) {
            paramsString.delete(paramsString.length() - 1, paramsString.length());
        }
        return paramsString.toString();
    }

    public Map commonParams() {
        BelvaLinApp app = BelvaLinApp.getInstance();
        // Runs only while the map is empty, so these fields are computed on the first call and
        // reused afterwards.
        if (params.size() == 0) {
            params.put("os", "android");
            params.put("version", DeviceUtils.getVersionName(app));
            params.put("vcode", DeviceUtils.getVersionCode(app));
            params.put("mac", DeviceInfoEncoder.getEncodedMacAddress());
            params.put("android_id", DeviceInfoEncoder.getEncodedAndroidId());
            String channelName = ChannelConfig.getInstance().channel;
            params.put("channel", channelName);
            params.put("app_mode", ConfigManager.getInstance().getConfig().getChannelName());
            // Adds an extra version parameter only when the channel name contains this substring.
            if (channelName.contains("avazu")) {
                params.put("avazu_tid", String.valueOf(ChannelConfig.getInstance().version));
            }

            boolean hasGooglePlayInstalled = SharePresenter.isGpInstalled();
            params.put("have_gp", String.valueOf(hasGooglePlayInstalled));
            params.put("have_gp_service", String.valueOf(DeviceUtils.isAdvertisingIdSupported(app)));
            try {
                params.put("brand", DeviceInfo.getInstance().getBrand());
                // Encoded here because buildQueryString does not encode. An exception skips the
                // rest of this try, but preinstall below is still set.
                params.put("device", URLEncoder.encode(Build.MODEL, "utf-8"));
                String timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
                params.put("timezone", URLEncoder.encode(timezone, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            //预安装标注
            params.put("preinstall", String.valueOf(DeviceInfo.getInstance().isEnabled()));
        }
        // Rewritten on every call since these values can change between requests.
        params.put("did", AppConfig.getInstance().getDeviceUniqueId());
        params.put("ntype", DeviceUtils.getNetworkType(BelvaLinApp.getInstance()));

        params.put("aid", DeviceInfoEncoder.getEncodedUserId());

        params.put("se", String.valueOf(1));

        String operatorName = DeviceUtils.getNetworkOperatorName(BelvaLinApp.getInstance());
        // An empty operator name is sent as "unknown".
        if (TextUtils.isEmpty(operatorName)) {
            operatorName = "unknown";
        }
        try {
            params.put("operator", URLEncoder.encode(operatorName, "utf-8"));
            // Added only while phone permission is granted; once present, the keys stay in the
            // shared map on later calls.
            if (PermissionUtils.hasPhonePermission()) {
                params.put("imei", DeviceInfoEncoder.getEncodedDeviceId());
                params.put("imsi", DeviceInfoEncoder.getEncodedImei());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * A null request or queue is silently ignored.
     */
    protected void enqueue(Request request, RequestQueue queue) {
        if(request==null||queue==null){
            return;
        }
        queue.add(request);
    }

    /**
     * Order matters: common params are merged before the URL is rebuilt from them, and other
     * methods such as PUT keep the params only in getParams. Auth is added last, then the request
     * is queued.
     */
    @Override
    public void send(Request request, RequestQueue queue, boolean skipAuth, String token) {
        applyRetryPolicy(request);
        addCommonParams(request);
        request.setShouldCache(false);
        int method = request.getMethod();
        if (method == Request.Method.DELETE || method == Request.Method.POST || method == Request.Method.GET) {
            appendParamsToUrl(request);
        }
        if (!skipAuth) {
            addAuthHeader(request, token);
        }
        enqueue(request, queue);
    }

    @Override
    public void cancel(Object tag) {
        RequestManager.getInstance().getRequestQueue().cancelAll(tag);
    }

    @Override
    public String getToken() {
        String cacheToken = AppConfig.getInstance().getUser().token;
        return UserSession.getInstance().isLoggedIn()? UserSession.getInstance().getUser().token : cacheToken;
    }

    @Override
    public String getQueryString() {
        return buildQueryString(commonParams());
    }
}
