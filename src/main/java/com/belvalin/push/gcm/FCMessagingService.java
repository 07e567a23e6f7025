/*
 * Receives Firebase data messages and copies them into a Bundle tagged with push_sdk gcm. It logs
 * and reports receipt, then hands the bundle to PushDispatcher. Afterwards, a push with an id
 * either schedules a news preload when its language matches or reports a language error.
 * Exceptions in this path are caught and printed inside the service.
 */
package com.belvalin.push.gcm;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belvalin.cache.NewsPreloader;
import com.belvalin.event2.AppEvents;
import com.belvalin.event2.Event;
import com.belvalin.push.common.PushHelper;
import com.belvalin.push.common.PushType;
import com.belvalin.push.common.PushUtils;
import com.belvalin.push.common.dispatch.PushDispatcher;
import com.belvalin.push.stats.PushErrorReporter;
import com.belvalin.push.stats.PushReceivedReporter;
import com.belvalin.utils.DeviceUtils;

import java.util.Map;

public class FCMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // Messages are dropped entirely, before any logging, on devices matched by this
        // DeviceUtils check.
        if (DeviceUtils.isXiaomi()) {
            return;
        }

        Map data = message.getData();
        if (data != null && data.size() > 0) {
            try {
                Bundle bundle = new Bundle();
                for (Object o : data.entrySet()) {
                    Map.Entry entry = (Map.Entry) o;
                    // Keys and values are cast to String, since a RemoteMessage data map holds
                    // string pairs.
                    bundle.putString((String) entry.getKey(), (String) entry.getValue());
                }
                bundle.putString("push_sdk", "gcm");

                PushHelper.logPushSdkStart(PushType.GCM);
                PushHelper.logPushReceived(bundle, PushType.GCM);
                PushReceivedReporter.reportPushReceived(PushType.GCM.getValue());

                // passThrough may return a different bundle. The reassigned one is what gets
                // dispatched and read below.
                bundle = PushUtils.passThrough(bundle, "<GCM>");
                PushDispatcher dispatcher = PushDispatcher.getInstance();
                dispatcher.dispatch(bundle);

                String pushId = PushUtils.getPushId(bundle);
                if (!TextUtils.isEmpty(pushId)) {
                    if (PushUtils.isCurrentLanguage(bundle)) {
                        // schedule pre news
                        Event event = AppEvents.push("gcm", pushId);
                        NewsPreloader.getInstance().scheduleRandom(event);
                    } else {
                        // report language error
                        PushErrorReporter.reportLanguageError(bundle, "gcm");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
