/*
 * Turns a comment push into a broadcast plus either the notification-center screen started
 * directly or a system notification, using one lazily created shared instance. handle passes false
 * as the foreground flag. setForeground calls the base class first, puts the payload title into a
 * Comment2 and records the push. It then broadcasts and shows the result.
 */
package com.belvalin.push.common.handler;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.belvalin.beans.comment.Comment2;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.notificationcenter.NotificationCenterActivity;
import com.belvalin.push.common.PushUtils;

public class CommentPushHandler extends BasePushNotifier {
    private static CommentPushHandler instance;
    /**
     * A single action intent is reused for every comment push. It is broadcast before the
     * notification step, so it goes out on both the foreground and background paths.
     */
    Intent commentIntent = new Intent("get.comment.ACTION");

    private CommentPushHandler() {

    }

    public static CommentPushHandler getInstance() {
        if (instance == null) {
            instance = new CommentPushHandler();
        }
        return instance;
    }

    @Override
    public void handle(Bundle payload) {
        setForeground(payload, false);
    }

    @Override
    public void setForeground(Bundle payload, boolean foreground) {
        super.setForeground(payload, foreground);
        String title = payload.getString("title");
        Comment2 comment = new Comment2();
        comment.title = title;

        final String pushId = PushUtils.getPushId(payload);

        recordPushSdk(pushId, "comment");

        context.sendBroadcast(commentIntent);
        showCommentNotification(pushId, comment);

    }

    public void showCommentNotification(final String pushId, final Comment2 comment) {
        Intent intent = new Intent(context, NotificationCenterActivity.class);
        intent.putExtra("ignore_status", true);
        intent.setPackage(context.getPackageName());
        // The time-based data URI makes intents from separate pushes differ under
        // Intent.filterEquals, which PendingIntent matching relies on.
        intent.setData(Uri.parse("comment://" + System.currentTimeMillis()));

        if (!TextUtils.isEmpty(pushId)) {
            intent.putExtra("push_id", pushId);
        }

        if (foreground) {
            startActivityOnUi(intent);
        } else {
            notifyNow(createBuilder()
                    .setContentIntent(createActivityIntent(intent))
                    .setContentTitle(context.getString(R.string.f4))
                    .setContentText(comment.title)
                    .build());
        }

    }
}
