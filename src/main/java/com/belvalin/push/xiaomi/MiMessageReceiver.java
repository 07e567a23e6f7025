/*
 * Handles Xiaomi push SDK callbacks for pass-through messages, registration results and
 * notification clicks. Pass-through content is parsed into a Bundle, tagged with the message id
 * and SDK name, reported, handed to PushDispatcher and, when it has a push id in the current
 * language, queued with NewsPreloader as a push event. A successful registration binds the token
 * through PushHelper only when it differs from the stored one. A click either hands the bundle to
 * a type-specific notifier or, when the bundle is unusable, opens MainActivity on the main thread.
 */
package com.belvalin.push.xiaomi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.belvalin.cache.NewsPreloader;
import com.belvalin.event2.AppEvents;
import com.belvalin.event2.Event;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.push.PushPreferences;
import com.belvalin.push.common.PushHelper;
import com.belvalin.push.common.PushType;
import com.belvalin.push.common.PushUtils;
import com.belvalin.push.common.dispatch.PushDispatcher;
import com.belvalin.push.common.handler.BasePushNotifier;
import com.belvalin.push.common.handler.PushHandlerFactory;
import com.belvalin.push.stats.PushErrorReporter;
import com.belvalin.push.stats.PushReceivedReporter;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.Logger;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiMessageReceiver extends PushMessageReceiver {
    /**
     * Bound to the main looper so goMainActivity runs on the main thread whatever thread the SDK
     * callback arrives on.
     */
    private static Handler sHandler =  new Handler(Looper.getMainLooper());
    @Override
    public void onReceivePassThroughMessage(final Context context, MiPushMessage miPushMessage) {
        // The whole pass-through path runs only when DeviceUtils.isXiaomi() returns false;
        // otherwise the message is dropped without logging.
        if (!DeviceUtils.isXiaomi()) {
            PushHelper.logPushSdkStart(PushType.XIAOMI);

            if (miPushMessage == null) {
                return;
            }
            if (!TextUtils.isEmpty(miPushMessage.getContent())) {
                String msgId = miPushMessage.getMessageId();
                // A message without an id is dropped, because the id is carried onward in the
                // bundle as "mi_msg_id".
                if (TextUtils.isEmpty(msgId)) {
                    return;
                }
                try {
                    Bundle bundle = PushUtils.parseBundle(miPushMessage.getContent());
                    if (bundle != null) {
                        bundle.putString("mi_msg_id", msgId);
                        // The bundle returned by passThrough replaces the parsed one, so
                        // "push_sdk" and every later step act on the returned object.
                        bundle = PushUtils.passThrough(bundle, "<XIAOMI>");
                        bundle.putString("push_sdk", "mi");
                        PushReceivedReporter.reportPushReceived(PushType.XIAOMI.getValue());

                        // Dispatch comes before the language check, so a bundle in another
                        // language is still dispatched; only the preload is skipped and a language
                        // error reported instead.
                        PushDispatcher.getInstance().dispatch(bundle);

                        PushHelper.logPushReceived(bundle, PushType.XIAOMI);
                        String pushId = PushUtils.getPushId(bundle);
                        if (!TextUtils.isEmpty(pushId)) {
                            if (PushUtils.isCurrentLanguage(bundle)) {
                                Event event = AppEvents.push("mi", pushId);
                                NewsPreloader.getInstance().add(event);
                            } else {
                                PushErrorReporter.reportLanguageError(bundle, "mi");
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception from parsing, reporting or dispatch is printed and the message
                    // is otherwise ignored.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        super.onCommandResult(context, miPushCommandMessage);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {

        if (miPushCommandMessage != null) {
            String cmd = miPushCommandMessage.getCommand();
            String token = null;
            // For a register command the first argument is taken as the token; it stays null when
            // the argument list is null or empty.
            List list = miPushCommandMessage.getCommandArguments();
            if (list != null && list.size() > 0) {
                token = (String) list.get(0);
            }
            Log.e("devlog", "### tk >> " + token);

            if (("register".equals(cmd) && miPushCommandMessage.getResultCode() == 0)) {

                // Re-registering with the token already in PushPreferences does not bind again.
                if ( ! PushPreferences.getInstance().getXiaomiToken().equals(token)) {
                    PushHelper.create().bindToken(PushType.XIAOMI, token);
                }
            } else {
                // Reached for any other command or a non-zero result code, logging the reason the
                // SDK gives.
                Logger.logError("", "### xiaomi token 注册失败失败>>>: " +  miPushCommandMessage.getReason());
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
    }

    @Override
    public void onNotificationMessageClicked(final Context context, MiPushMessage miPushMessage) {

       clickMiMsg(context, miPushMessage);
    }

    private void clickMiMsg(final Context context, MiPushMessage miPushMessage) {
        try {
            Bundle bundle = PushUtils.parseBundle(miPushMessage.getContent());
            final String pushId = PushUtils.getPushId(bundle);
            // Falls back to opening the main screen when the bundle is null, has no push id, is in
            // another language or has no type; only the language case is logged to Flurry.
            if (bundle == null || TextUtils.isEmpty(pushId) || !PushUtils.isCurrentLanguage(bundle)
                    || TextUtils.isEmpty(PushUtils.getType(bundle))) {

                if (bundle != null && !PushUtils.isCurrentLanguage(bundle)) {
                    FlurryAgent.logEvent("mi_notify_lang_error");
                }
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        goMainActivity(context);
                    }
                });

            } else {

                // The SDK name and message id are recorded under the push id before the notifier
                // runs.
                PushUtils.putPushSdk(pushId, "mi");
                PushUtils.putMiMsgId(pushId, miPushMessage.getMessageId());

                BasePushNotifier pushNotifier = PushHandlerFactory.getHandler(PushUtils.getType(bundle));
                // When the factory gives back null for this type, the click has no further effect.
                if(pushNotifier != null) {
                    pushNotifier.setForeground(bundle, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Required because the context here is not an activity, and starting an activity from such
        // a context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
