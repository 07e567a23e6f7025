/*
 * Shows an app-update notification with a big picture, outside the Bundle dispatch path: handle
 * does nothing, and showAppUpdatePush loads an image and builds the notification only when the
 * loader calls back with the bitmap. A tap broadcasts to the install receiver if the APK is
 * already downloaded and to the download receiver otherwise.
 */
package com.belvalin.push.common.handler;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.AppInfo;
import com.belvalin.lite.R;
import com.belvalin.push.common.PushImageLoader;
import com.belvalin.push.common.PushUtils;
import com.belvalin.receiver.update.DownloadApkReceiver;
import com.belvalin.receiver.update.InstallApkReceiver;
import com.belvalin.utils.AppUpdateManager;

public class AppPushNotifier extends BasePushNotifier {
    //App Push Handler

    @Override
    public void handle(Bundle bundle) {
    }

    private void showAppPush(AppInfo appInfo, Bitmap bitmap) {
        Intent intent;
        String title = appInfo.name;
        if (AppUpdateManager.getInstance().hasDownloadedApk(appInfo)) {
            String installText = BelvaLinApp.getInstance().getString(R.string.at);
            // A null app name gives an empty summary; otherwise the name is followed by the
            // install string.
            title = appInfo.name == null ? "" : appInfo.name + " " + installText;
            intent = new Intent(context, InstallApkReceiver.class);
            intent.setAction("com.install.apk");
            intent.putExtra("app_info", appInfo);
            // Together with the time-based request code, the timestamp data URI keeps each tap
            // intent distinct, so FLAG_UPDATE_CURRENT does not rewrite the extras of an earlier
            // PendingIntent.
            intent.setData(Uri.parse("install://" + System.currentTimeMillis()));
        } else {
            intent = new Intent(context, DownloadApkReceiver.class);
            intent.setAction("com.download.apk");
            intent.putExtra("app_info", appInfo);
            intent.setData(Uri.parse("download://" + System.currentTimeMillis()));
        }
        String title1 = context.getString(R.string.av);
        NotificationCompat.BigPictureStyle v2PicStyle = new NotificationCompat.BigPictureStyle();
        v2PicStyle.setBigContentTitle(title1);
        v2PicStyle.setSummaryText(title);
        v2PicStyle.bigPicture(bitmap);
        NotificationCompat.Builder builder = createBuilder().setContentTitle(title1)
                .setContentText(appInfo.name).setSmallIcon(PushUtils.getNotificationIcon())
                .setStyle(v2PicStyle).setContentIntent(createBroadcastIntent(intent));
        // A fixed id, cancelled first, so a newer update notification replaces the old one and at
        // most one is shown.
        notificationManager.cancel(439041126);
        notificationManager.notify(439041126, builder.build());
    }

    public void showAppUpdatePush(final AppInfo appInfo) {
        loadImage(null, "https://static.pushapp.example/images/update/push/1.png", false,
                R.drawable.r, new PushImageLoader.ImageLoadCallback() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                showAppPush(appInfo, bitmap);
            }
        });
    }
}
