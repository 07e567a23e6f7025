/*
 * Binds and unbinds device push tokens with the server for the GCM and Xiaomi channels, and logs
 * push-receipt and SDK-start events. Current and previous tokens live in PushPreferences, while
 * the host and token sent when unbinding come from LanguageManager. Each static entry point
 * unbinds each channel on its own PushHelper instance. A shared pair of static flags records which
 * channels are done, and the second one to finish clears the stored host and token. Failed calls
 * retry by recursion, counted per instance.
 */
package com.belvalin.push.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.config.AppConfig;
import com.belvalin.listener.CardListener;
import com.belvalin.mvp.ui.push.PushPreferences;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.BindingApi;
import com.belvalin.push.gcm.GcmHelper;
import com.belvalin.push.xiaomi.XiaomiPushRegistrar;
import com.belvalin.analytics2.Analytics;
import com.belvalin.utils.FlurryManager;
import com.belvalin.utils.LanguageManager;
import com.belvalin.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class PushHelper {


    private BindingApi api;
    /**
     * Counts retries for this instance across both bindToken and unbindToken. The static entry
     * points use fresh instances, so counts start at zero there.
     */
    private int retryCount = 0;

    private PushHelper() {
        api = ApiFactory.createBindingApi();
    }

    public static PushHelper create(){
        return new PushHelper();
    }

    public static void logPushReceived(Bundle data,final PushType toSdk){
        // A missing bundle or an empty push id logs nothing.
        if (data == null) {
            return;
        }
        String pushId = PushUtils.getPushId(data);
        if (TextUtils.isEmpty(pushId)) {
            return;
        }
        final Context context = BelvaLinApp.getInstance();
        // Opens a Flurry session only around this one event and closes it right after.
        FlurryAgent.onStartSession(context);
        final Map<String, String> params = new HashMap<>();
        params.put("push_id", pushId);
        params.put("push_sdk", toSdk.getValue());
        FlurryAgent.logEvent("push_received", params);
        FlurryAgent.onEndSession(context);
        AnalyticsEvents.logPushReceived(toSdk.getValue(), pushId, PushUtils.getType(data));
    }

    public static void logPushSdkStart(final PushType from) {
        final Context context = BelvaLinApp.getInstance();
        final Map<String, String> params = new HashMap<>();
        params.put("sdk", from.getValue());
        FlurryManager.getInstance().initFlurry(context);
        // push_sdk_with_session is logged only when Flurry reports a started session, while
        // push_sdk below is logged directly.
        FlurryAgent.setFlurryAgentListener(new FlurryAgentListener() {
            @Override
            public void onSessionStarted() {
                FlurryAgent.logEvent("push_sdk_with_session", params);
            }
        });
        FlurryAgent.onStartSession(context);
        FlurryAgent.logEvent("push_sdk", params);
        Map<String, String> trackParams = new HashMap<>();
        trackParams.put("sdk", from.getValue());
        Analytics.trackEvent(context, "haley", trackParams);
        FlurryAgent.onEndSession(context);
    }

    private void log(String message){
        Logger.logError("PushHelper", message);
    }
    // Set once each SDK's previous token is unbound; when both are set, the stored host and token are cleared.
    private static volatile boolean gcmReady = false;
    private static volatile boolean xiaomiReady = false;

    /**
     * Called before each unbind pass so that flags left from an earlier pass don't make the first
     * channel to finish clear the host early.
     */
    public static void resetState(){
        gcmReady = false;
        xiaomiReady = false;
    }

    /**
     * Runs after unbind retries run out. It moves the current token into the last-token slot and
     * empties the current one, so a later unbindGcm or unbindXiaomi still finds a previous token
     * to unbind.
     */
    private void clearToken(PushType type){
        switch (type){
            case GCM:
                PushPreferences.getInstance().setLastGcmToken(PushPreferences.getInstance().getGcmToken());
                PushPreferences.getInstance().setGcmToken("");
                break;
            case XIAOMI:
                PushPreferences.getInstance().setLastXiaomiToken(PushPreferences.getInstance().getXiaomiToken());
                PushPreferences.getInstance().setXiaomiToken("");
                break;
            default:
                break;
        }
    }

    /**
     * With update true the current token is cleared, and with update false the previous one is.
     * Example with unbindAll: GCM succeeds first and sets gcmReady, but xiaomiReady is still
     * false, so nothing else happens. Xiaomi then succeeds, sees gcmReady and clears the host and
     * the last-time token.
     */
    private void onUnbindSuccess(PushType type, Context context, boolean update){
        switch (type){
            case GCM:
                gcmReady = true;
                if(update){
                    PushPreferences.getInstance().setGcmToken("");
                }else {
                    PushPreferences.getInstance().setLastGcmToken("");
                }
                if(xiaomiReady){
                    LanguageManager.getInstance().savePushHost(context, "");
                    LanguageManager.getInstance().saveLastTimeToken(context, "");
                }
                break;
            case XIAOMI:
                xiaomiReady = true;
                if(update){
                    PushPreferences.getInstance().setXiaomiToken("");
                }else {
                    PushPreferences.getInstance().setLastXiaomiToken("");
                }
                if(gcmReady){
                   LanguageManager.getInstance().savePushHost(context, "");
                    LanguageManager.getInstance().saveLastTimeToken(context, "");
                }
                break;
            default:
                break;
        }
    }


    /**
     * Called only after the server confirms the bind.
     */
    private void storeToken(PushType type, String token){
        switch (type){
            case GCM:
                PushPreferences.getInstance().setGcmToken(token);
                break;
            case XIAOMI:
                PushPreferences.getInstance().setXiaomiToken(token);
                break;
            default:
                break;
        }
    }

    /**
     * Unbinds the current tokens of both channels with update true, each on its own instance with
     * its own retry count.
     */
    public static void unbindAll(Context context){
        resetState();
        create().unbindToken(PushType.GCM, context, true);
        create().unbindToken(PushType.XIAOMI, context, true);
    }

    /**
     * Unbinds only the previous tokens, with update false, so a failure is logged without any
     * retry.
     */
    public static void resetBindings(Context context) {
        resetState();
        create().unbindGcm(context);
        create().unbindXiaomi(context);
    }
    public static void registerPush(Context context){
        GcmHelper.register(context);
        XiaomiPushRegistrar.register(context);
    }

    public void unbindGcm(Context context) {
        String lastToken = PushPreferences.getInstance().getLastGcmToken();
        // No previous token means there is nothing to unbind, so the channel is marked ready at
        // once.
        if ("".equals(lastToken)) {
            gcmReady = true;
        }else {
            String host = LanguageManager.getInstance().getPushHost(context);
            String pushToken = LanguageManager.getInstance().getLastTimeToken(context);
            // Without a host or token the call is skipped and the flag stays false, so this pass
            // never clears the host and token.
            if ("".equals(host) || "".equals(pushToken)) {
                return;
            }
            unbindToken(PushType.GCM, context, false);
        }
    }

    public void unbindToken(final PushType pushType, final Context context, final boolean update) {
        log("解绑push token ::" + pushType.getValue());
        // The server call sends the host and token from LanguageManager, not the channel token
        // stored in PushPreferences.
        String host = LanguageManager.getInstance().getPushHost(context);
        String pushToken = LanguageManager.getInstance().getLastTimeToken(context);
        api.bindPushAccountToServer(pushType, host, pushToken, new CardListener<Boolean>() {
            @Override
            public void handle(ApiError mError, Boolean aBoolean) {
                if (aBoolean != null && aBoolean) {
                    onUnbindSuccess(pushType, context, update);
                    log("解绑push token成功 ::"+pushType.getValue());
                }else {
                    // Only the update path retries. With update false a failure is logged and the
                    // channel flag stays unset.
                    if (!update) {
                        log("启动页解绑push token失败 ::"+pushType.getValue());
                        return;
                    }
                    // Retries while the count is below 3, so there are at most four calls in all
                    // before clearToken runs.
                    if (retryCount < 3) {
                        retryCount++;
                        unbindToken(pushType, context, update);
                    }else {
                        clearToken(pushType);
                        log("解绑push token失败 ::"+pushType.getValue());
                    }

                }
            }
        });
    }

    public void bindToken(final PushType pushType, final String token) {
        // Nothing is sent until AppConfig reports the app as registered.
        if (AppConfig.getInstance().isRegistered()) {
            log("绑定push token ::"+pushType.getValue());
            api.bindPushAccount(pushType, token, new CardListener<Boolean>() {
                @Override
                public void handle(ApiError mError, Boolean aBoolean) {
                    if (aBoolean != null && aBoolean) {
                        storeToken(pushType, token);
                        log("绑定 push token 成功:::"+pushType.getValue());
                    }else {
                        // Retries while the count is below 5, so there are up to six calls. After
                        // that the failure is dropped without storing the token or logging.
                        if (retryCount < 5) {
                            retryCount++;
                            bindToken(pushType, token);
                        }

                    }
                }
            });
        }
    }


    public void unbindXiaomi(Context context) {
        // Mirrors unbindGcm for the Xiaomi channel.
        String lastToken = PushPreferences.getInstance().getLastXiaomiToken();
        if ("".equals(lastToken)) {
            xiaomiReady = true;
        }else {
            String host = LanguageManager.getInstance().getPushHost(context);
            String pushToken = LanguageManager.getInstance().getLastTimeToken(context);
            if ("".equals(host) || "".equals(pushToken)) {
                return;
            }
            unbindToken(PushType.XIAOMI, context, false);
        }
    }
}
