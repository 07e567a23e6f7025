/*
 * Builds and sends account requests over Volley: a login that POSTs an externally authenticated
 * user (source, oauth token), a profile fetch for the device's own account that also returns
 * categories, and a media statement fetch. Both user payloads nest a "user_info" object carrying
 * an AES-encrypted, URL-encoded "promotion" blob of device identifiers made by addDeviceInfo.
 * Responses are parsed with the shared static UserMapper and ChannelParser. The profile fetch also
 * stores the returned user in AppConfig and UserSession, clears push tokens and resets the
 * RequestManager. Results and failures reach callers as handler.handle(error, data).
 */
package com.belvalin.api;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.app.config.ConfigManager;
import com.belvalin.event.campaign.CampaignParser;
import com.belvalin.config.AppConfig;
import com.belvalin.config.UserConfig;
import com.belvalin.beans.User;
import com.belvalin.listener.EventHandler;
import com.belvalin.mvp.ui.cooperation.cache.StatementCache;
import com.belvalin.mvp.ui.promotion.utils.PromotionPrefs;
import com.belvalin.mvp.ui.push.PushPreferences;
import com.belvalin.network.ApiError;
import com.belvalin.crypto.AesCipher;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.api.parse.ChannelParser;
import com.belvalin.api.parse.UserMapper;
import com.belvalin.referrer.ReferrerStore;
import com.belvalin.permissions.PermissionUtils;
import com.belvalin.push.common.PushHelper;
import com.belvalin.account.UserSession;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.date.DateFormats;
import com.belvalin.utils.helper.AutoLocationManager;
import com.simple.net.RequestManager;

import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi extends BaseApi {
    /**
     * Static, so one parser instance is shared by every AccountApi and reused by the response
     * callbacks for "login_info"; the channel parser below serves "categories" the same way.
     */
    private static UserMapper userParser = new UserMapper();
    private static ChannelParser categoryParser = new ChannelParser();


    /**
     * Produces {"user_info": {...}, "cate_version": 7} for login from the supplied user's fields,
     * plus the device's own stored user id and the promotion blob.
     */
    private JSONObject buildUserInfo(User user) {
        JSONObject result = new JSONObject();
        JSONObject userInfo = new JSONObject();
        try {
            userInfo.put("source_uid", user.id);
            // Read from the user stored in AppConfig, not from the argument, so the login is
            // paired with the device account that saveLoginUser keeps.
            userInfo.put("device_uid", AppConfig.getInstance().getUser().id);
            userInfo.put("source", user.source);
            userInfo.put("name", user.name);
            userInfo.put("oauth_token", user.token);
            userInfo.put("gender", user.gender);
            userInfo.put("age", user.age);
            userInfo.put("avatar", user.portraitUrl);
            userInfo.put("app_type", ConfigManager.getInstance().getConfig().getChannelName());
            // Adds the encrypted "promotion" field to userInfo; a JSONException here or above
            // lands in the catch.
            addDeviceInfo(userInfo);

            result.put("cate_version", 7);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Running in finally attaches userInfo even when an earlier put threw, so login still
            // posts whatever fields were set before the failure.
            putJsonSafe(result, "user_info", userInfo);
        }
        return result;
    }

    /**
     * Device-level payload for the profile fetch: source is fixed to "android" and source_uid is
     * the device unique id, with no oauth token. Unlike buildUserInfo, user_info is attached
     * inside the try, so an exception before that put leaves result without it.
     */
    protected JSONObject buildBaseParams() {
        JSONObject result = new JSONObject();
        JSONObject userInfo = new JSONObject();
        try {
            userInfo.put("source", "android");
            userInfo.put("source_uid", AppConfig.getInstance().getDeviceUniqueId());
            userInfo.put("phone_type", DeviceUtils.getDeviceModel());
            userInfo.put("app_type", ConfigManager.getInstance().getConfig().getChannelName());
            userInfo.put("size", DeviceUtils.getScreenInches(BelvaLinApp.getInstance()));
            // Sent as 1 when the user is subscribed and 0 otherwise.
            userInfo.put("lang_switch", UserConfig.getInstance().isUserSubscribed() ? 1 : 0);
            addDeviceInfo(userInfo);
            result.put("user_info", userInfo);
            result.put("cate_version", 7);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Collects identifiers into a separate object, serializes it, encrypts the text with
     * AesCipher, URL-encodes the ciphertext and stores it as the single "promotion" field of
     * params, so none of these values appear in plain text in the payload. JSONException
     * propagates to the caller.
     */
    private void addDeviceInfo(JSONObject params) throws JSONException {
        JSONObject jsonValue = new JSONObject();
        BelvaLinApp app = BelvaLinApp.getInstance();
        String promoteCode = new CampaignParser().getPromoteCode(app);
        // The key is omitted entirely when no promote code is found (null or empty).
        if (!TextUtils.isEmpty(promoteCode)) {
            jsonValue.put("p_code", promoteCode);
            Log.e("", "### login promotion_code : " + promoteCode);
        }
        jsonValue.put("referrer", URLEncoder.encode(ReferrerStore.getReferrer(app)));
        // imei is only included while phone permission is granted; otherwise the key is absent.
        if (PermissionUtils.hasPhonePermission())
            jsonValue.put("imei", DeviceUtils.getDeviceId(app));
        jsonValue.put("mac", DeviceUtils.getMacAddress(app));
        jsonValue.put("android_id", DeviceUtils.getAndroidId(app));
        jsonValue.put("did", DeviceUtils.getGoogleAdId(app));
        // These two booleans report whether each of the two named packages is installed and
        // enabled on the device.
        jsonValue.put("xp_installed", DeviceUtils.isAppEnabled(app, "de.robv.android.xposed.installer"));
        jsonValue.put("substrate_installed", DeviceUtils.isAppEnabled(app, "com.saurik.substrate"));
        String connect = URLEncoder.encode(AesCipher.encrypt(jsonValue.toString()));

        params.put("promotion", connect);
    }


    /**
     * POSTs buildUserInfo(user) to ACCOUNT_BASE_URL + "users/". Unlike fetchUserProfile, success
     * does not call saveLoginUser; the parsed user is only handed to the handler.
     */
    public void login(final User user, final EventHandler handler) {
        final JSONObject params = buildUserInfo(user);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, ApiEndpoints.ACCOUNT_BASE_URL + "users/",
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Runs before the handler check, so promotion data is saved even when no
                        // handler was given.
                        PromotionPrefs.savePromotion(response);
                        if (handler != null) {
                            // This local shadows the method's user parameter; it is the server's
                            // view of the logged-in user, with the "pu_balance" object attached as
                            // rawJson when parsing yields a user.
                            User user = userParser.fromJson(response.optJSONObject("login_info"));
                            if (user != null) user.rawJson = response.optJSONObject("pu_balance");
                            Log.e("", "### pu_balance : " + response.optJSONObject("pu_balance"));
                            handler.handle(null, user);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Nothing is reported when there is no handler or no error object.
                        if (handler == null || error == null)
                            return;
                        // Falls back to -1 when Volley has no network response, as happens for
                        // timeouts or lost connections.
                        int code = error.networkResponse != null ? error.networkResponse.statusCode : -1;
                        String message = error.getMessage();
                        ApiError apiError = ApiError.of(code, message);
                        handler.handle(apiError, null);
                    }
                });
        addRequestWithCache(request, true);
    }

    /**
     * Because a body from buildBaseParams is supplied, Volley sends this as a POST. On success the
     * steps run in order: save promotion, update the city, persist the login user and re-register
     * push, then report categories.
     */
    public void fetchUserProfile(final EventHandler handler) {
        // The request needs the listener at construction, so the listener receives the request
        // afterwards through setRequest.
        ApiErrorListener errorListener = new ApiErrorListener(handler);
        JsonObjectRequest request = new JsonObjectRequest(ApiEndpoints.ACCOUNT_BASE_URL + "users/",
                buildBaseParams(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        PromotionPrefs.savePromotion(response);
                        JSONObject cityInfo = response.optJSONObject("city");
                        if (cityInfo != null) {
                            String cityKey = cityInfo.optString("name");
                            String cityName = cityInfo.optString("title");
                            // The city is stored only when both name and title are non-empty and
                            // the title is not the literal text "null".
                            if (!TextUtils.isEmpty(cityKey) && !TextUtils.isEmpty(cityName) && !"null".equals(cityName)) {
                                AutoLocationManager.getInstance().setCityKey(cityKey);
                                AutoLocationManager.getInstance().setCityName(cityName);
                            }
                        }
                        JSONObject jsonUser = response.optJSONObject("login_info");
                        if (jsonUser != null) {
                            User user = userParser.fromJson(jsonUser);
                            // Only when "login_info" is present: the user is saved, both stored
                            // push tokens are blanked before registerPush runs, the shared
                            // RequestManager is reset and quick reads are refreshed.
                            saveLoginUser(user);
                            PushPreferences.getInstance().setGcmToken("");
                            PushPreferences.getInstance().setXiaomiToken("");
                            PushHelper.registerPush(BelvaLinApp.getInstance());
                            RequestManager.getInstance().reset();
                            refreshQuickReads();
                        }
                        if (handler != null) {
                            JSONArray jsonCategories = response.optJSONArray("categories");
                            // The handler is called only when a "categories" array exists; the
                            // fetch time is recorded in DateFormats' format after the handler
                            // returns.
                            if (jsonCategories != null) {
                                handler.handle(null, categoryParser.parseChannels(jsonCategories));
                                AppConfig.getInstance().setFetchCateTime(DateFormats.getFormat().format(new Date()));
                            }
                        }
                    }
                },
                errorListener
        );
        errorListener.setRequest(request);
        addRequestWithCache(request, true);
    }

    /**
     * Normalizes and stores the user. A null user becomes an empty User. A non-empty token marks
     * the device registered and forces source to "device"; otherwise registered is false and
     * source is kept. Example: token "abc", name "null" gives registered true, source "device",
     * name "" and anonymous name "".
     */
    private void saveLoginUser(User user) {
        if (user == null) user = new User();
        if (!TextUtils.isEmpty(user.token)) {
            AppConfig.getInstance().setRegistered(true);
            user.source = "device";
        } else {
            AppConfig.getInstance().setRegistered(false);
        }

        // Empty names and the literal "null" both become "", and the portrait URL below is treated
        // the same way.
        user.name = TextUtils.isEmpty(user.name) || "null".equals(user.name) ? "" : user.name;
        user.portraitUrl = TextUtils.isEmpty(user.portraitUrl) || "null".equals(user.portraitUrl) ? "" : user.portraitUrl;

        // Reached by every token holder through the forced source, and by token-less users whose
        // source was already "device".
        if ("device".equals(user.source)) {
            AppConfig.getInstance().setAnonymousName(user.name);
            AppConfig.getInstance().setAnonymousUserImg(user.portraitUrl);
        }

        // Written to both stores, so getToken in the request sender reads the same token either
        // way.
        AppConfig.getInstance().setUser(user);
        UserSession.getInstance().setUser(user);
    }

    //登陆之后,刷新QuickRead
    private void refreshQuickReads() {
        AppConfig config = AppConfig.getInstance();
        // Refreshed only when notifications are enabled; the null argument is passed straight to
        // refresh.
        if (config.isNotifyEnabled()) {
            com.belvalin.quickread.QuickReadManager.getInstance().refresh(null);
        }
    }

    /**
     * GETs the statement from BASE_URL, not ACCOUNT_BASE_URL. The handler gets "" when the field
     * is missing, and the statement is cached only when non-empty and a handler exists.
     */
    public void fetchMediaStatement(final EventHandler handler) {
        String url = ApiEndpoints.BASE_URL + "apps/media_statement/";
        getRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (handler != null) {
                    String statement = response.optString("statement");
                    handler.handle(null, statement);
                    if (!TextUtils.isEmpty(statement)) {
                        StatementCache.saveStatement(statement);
                    }
                }
            }
        }, handler);
    }

}
