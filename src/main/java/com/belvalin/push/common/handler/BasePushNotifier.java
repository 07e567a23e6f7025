/*
 * Base for push notifiers: subclasses implement handle and use these helpers to build
 * notifications, wrap intents in PendingIntents, show or cancel notifications by id, and post
 * popups or activity starts to a main-looper Handler shared by all instances. The constructor sets
 * the inherited context to the application instance and fetches the NotificationManager. The
 * foreground flag from setForeground is what subclasses read to open content directly instead of
 * notifying. Notify and popup failures are printed and reported to PushErrorReporter rather than
 * thrown.
 */
package com.belvalin.push.common.handler;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.config.DynamicConfig;
import com.belvalin.dialog.PushPopupDialog;
import com.belvalin.push.common.PushClickHandler;
import com.belvalin.push.common.PushDialogManager;
import com.belvalin.push.common.PushImageLoader;
import com.belvalin.push.common.PushUtils;
import com.belvalin.push.common.receiver.PushClearReceiver;
import com.belvalin.push.stats.PushErrorReporter;
import com.belvalin.utils.ActivityStack;

public abstract class BasePushNotifier extends PushImageLoader {
    //Main Handler
    protected static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * False until setForeground is called; each call overwrites it for the whole instance.
     */
    protected boolean foreground = false;
    protected NotificationManager notificationManager;

    public BasePushNotifier() {
        context = BelvaLinApp.getInstance();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public abstract void handle(Bundle bundle);

    /**
     * The base only stores the flag; NewsPushNotifier overrides it to also parse and route the
     * bundle.
     */
    public void setForeground(Bundle bundle, boolean isForeground) {
        foreground = isForeground;
    }

    protected void trackDownload(String pushId, String type) {
        PushClickHandler.trackPopupShown(pushId, type);
    }

    private Intent createClearIntent(int nd) {
        Intent intent = new Intent(context, PushClearReceiver.class);
        intent.putExtra("notify_id", nd);
        return intent;
    }

    /**
     * On API 24+ the group key is the current time in milliseconds, so notifications built in
     * different milliseconds land in separate groups rather than being bundled.
     */
    protected NotificationCompat.Builder createBuilder() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setAutoCancel(true).setShowWhen(true).setSmallIcon(PushUtils.getNotificationIcon())
                .setPriority(NotificationCompat.PRIORITY_MAX).setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= 24) {
            builder.setGroup(String.valueOf(System.currentTimeMillis()));
        }
        return builder;
    }

    /**
     * The last entry of ActivityStack is taken as the top activity.
     */
    protected Activity getTopActivity() {
        Activity activity = null;
        int size = ActivityStack.size();
        if (size > 0) {
            activity = ActivityStack.getActivity(size - 1);
        }
        // Returns null unless the top activity is live and the app's background flag is clear; a
        // null result means no popup.
        return activity == null || activity.isFinishing() || BelvaLinApp.isInBackground ? null : activity;
    }

    protected PendingIntent createActivityIntent(Intent intent) {
        // The request code is the time in milliseconds truncated to int; with FLAG_UPDATE_CURRENT,
        // an equal intent made with the same code shares one PendingIntent whose extras the newer
        // call replaces.
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    protected PendingIntent createBroadcastIntent(Intent intent) {
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    protected void cancelNotification(int nd) {
        try {
            notificationManager.cancel(nd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The delete intent sends the id to PushClearReceiver when the user dismisses the
     * notification; a null notification throws here and is reported as a notify exception.
     */
    protected void showNotification(int nd, Notification notification) {
        try {
            notification.deleteIntent = createBroadcastIntent(createClearIntent(nd));
            notificationManager.notify(nd, notification);
        } catch (Exception e) {
            e.printStackTrace();
            PushErrorReporter.reportNotifyException();
        }
    }

    /**
     * The id is the current time truncated to int, so successive calls normally get different ids
     * and do not replace each other.
     */
    protected void notifyNow(Notification notification) {
        showNotification((int) System.currentTimeMillis(), notification);
    }

    /**
     * The top activity is captured now but the dialog is shown later on the main thread; nothing
     * happens when DynamicConfig disables popups or no live activity is on top. nd doubles as the
     * dialog position and its registry key.
     */
    protected void postPopup(final int nd, final Bundle bundle, final Intent intent, final boolean hasImage, final String type, final PushPopupDialog.OnPushActionListener onPushActionListener) {
        final Activity topActivity = getTopActivity();
        if (DynamicConfig.getInstance().isPushWithPopup() && topActivity != null && mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showPopup(topActivity, nd, bundle, intent, hasImage, type, onPushActionListener);
                }
            });
        }
    }

    private void showPopup(Activity activity, int position, Bundle bundle, Intent intent, boolean hasImage, String type, PushPopupDialog.OnPushActionListener listener) {
        // At most one push dialog at a time: a push arriving while one is showing gets no popup.
        if (!PushDialogManager.hasShowingDialog()) {
            try {
                PushPopupDialog dialog = PushPopupDialog.create(activity);
                dialog.setPosition(position);
                dialog.setListener(listener);
                dialog.showPush(bundle, intent, hasImage);
                PushDialogManager.registerDialog(position, dialog);
                trackDownload(intent.getStringExtra("push_id"), type);
            } catch (Exception e) {
                e.printStackTrace();
                PushErrorReporter.reportPopupException();
            }
        }
    }

    protected void attachPushSdk(Intent intent, String pushId) {
        intent.putExtra("push_sdk", PushUtils.getPushSdk(pushId));
    }

    protected void recordPushSdk(String pushId, String type) {
        PushClickHandler.trackNotifyShown(pushId, type);
    }

    /**
     * Unlike postPopup it skips the config and showing-dialog checks and does not register the
     * dialog; the try covers only the post, not exceptions thrown inside run.
     */
    protected void startPopup(final Activity activity, final Bundle bundle, final Intent intent, final boolean flag) {
        try {
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PushPopupDialog.create(activity).showPush(bundle, intent, flag);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            PushErrorReporter.reportPopupException();
        }
    }

    protected void startActivityOnUi(final Intent intent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The context is the application, not an Activity, so starting an activity
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
