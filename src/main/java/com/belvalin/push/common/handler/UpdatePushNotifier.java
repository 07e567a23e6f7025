/*
 * Handles update pushes: it parses an AppInfo from the bundle's "app_info" JSON text, counts the
 * push as received, and for a newer version tries to start the update directly. Only when
 * startUpdate returns false does it show an ongoing notification whose tap broadcasts to the
 * download receiver, or, in foreground mode, send that broadcast at once.
 */
package com.belvalin.push.common.handler;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.beans.AppInfo;
import com.belvalin.lite.R;
import com.belvalin.api.parse.AppInfoParser;
import com.belvalin.push.common.PushUtils;
import com.belvalin.receiver.update.DownloadApkReceiver;
import com.belvalin.update.UpdatePresenter;
import com.belvalin.utils.AppUpdateManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePushNotifier extends BasePushNotifier {
    //Update Push Handler
    private static UpdatePushNotifier instance;

    private UpdatePushNotifier() {
    }

    private void showUpdateNotification(String pushId, String title, AppInfo appInfo) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.au);
        remoteViews.setTextViewText(R.id.hh, title);
        Intent intent = new Intent(context, DownloadApkReceiver.class);
        intent.setAction("com.download.apk");
        intent.putExtra("app_info", appInfo);
        intent.putExtra("push_id", pushId);
        intent.setData(Uri.parse("download://" + System.currentTimeMillis()));
        // In foreground mode the download broadcast goes out without a notification and no show
        // event is logged.
        if (foreground) {
            context.sendBroadcast(intent);
        } else {
            // Ongoing, so the user cannot swipe it away; notifyNow picks a new id each time, so
            // repeated pushes add separate notifications.
            Notification notification = createBuilder().setContent(remoteViews)
                    .setContentIntent(createBroadcastIntent(intent)).setOngoing(true).build();
            notifyNow(notification);
            AnalyticsEvents.logUpdateShow(appInfo.id, "push");
        }
    }

    public static UpdatePushNotifier getInstance() {
        if (instance == null) {
            instance = new UpdatePushNotifier();
        }
        return instance;
    }

    @Override
    public void handle(Bundle bundle) {
        // Missing or empty app_info, or JSON that fails to parse, ends handling silently with
        // nothing reported; a missing title becomes "".
        String title = bundle.getString("title", "");
        String update = bundle.getString("app_info");
        if (!TextUtils.isEmpty(update)) {
            AppInfoParser appInfoParser = new AppInfoParser();
            AppInfo appInfo = null;
            try {
                appInfo = appInfoParser.parseAppInfo(new JSONObject(update));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (appInfo != null) {
                String pushId = PushUtils.getPushId(bundle);
                // Receipt is logged before the version check, so pushes for versions that are not
                // newer are counted too.
                recordPushSdk(pushId, "update");
                AnalyticsEvents.logUpdateReceived(appInfo.id, "push");
                if (context != null && UpdatePresenter.isNewVersion(context, appInfo)) {
                    AppUpdateManager appUpdateManager = AppUpdateManager.getInstance();
                    if (!appUpdateManager.startUpdate(appInfo)) {
                        showUpdateNotification(pushId, title, appInfo);
                    }
                }
            }
        }
    }
}
