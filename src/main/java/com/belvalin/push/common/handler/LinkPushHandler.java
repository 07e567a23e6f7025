/*
 * Handles pushes that open a category, a URL or a promotion tab. setForeground maps the push type
 * to a target intent, then does one of three things: starts it at once, shows it in a popup over
 * the top activity, or posts a custom-layout notification whose image loads asynchronously. A
 * notification is paired with a queued popup that cancels it once shown. Both use one
 * clock-derived id.
 */
package com.belvalin.push.common.handler;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.belvalin.dialog.PushPopupDialog;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.viewsource.NewsSourceActivity;
import com.belvalin.push.common.PushImageLoader;
import com.belvalin.push.common.PushUtils;
import com.belvalin.utils.rom.RomTypes;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkPushHandler extends BasePushNotifier {
    private static LinkPushHandler instance;

    private LinkPushHandler() {

    }

    /**
     * Only the three known types get a target class, compared ignoring case, so "Browser" matches.
     * Any other type returns an intent with no component, and the caller still adds its extras.
     */
    private Intent buildIntent(Bundle payload, String type) {
        Intent intent = new Intent();

        if (type.equalsIgnoreCase("category")) {
            // open the main screen on the given category
            intent.setClass(context, MainActivity.class);
            intent.putExtra("category", payload.getString("cate_name", "rec"));
        } else if (type.equalsIgnoreCase("browser")) {
            // open url
            intent.setClass(context, NewsSourceActivity.class);
            intent.putExtra("url", payload.getString("url"));
        } else if (type.equalsIgnoreCase("promotion")) {
            if (payload.containsKey("param")) {
                String pushId = PushUtils.getPushId(payload);
                String param = payload.getString("param");
                // The push id is merged into the promotion JSON. If param is not valid JSON,
                // addPushId returns it unchanged.
                String newParam = addPushId(pushId, param);
                intent.putExtra("promotion_param", newParam);
            }
            intent.putExtra("tab", 3);
            intent.setClass(context, MainActivity.class);
        }
        return intent;
    }

    /**
     * Packs the preview flag, title and image URL under fixed keys for startPopup.
     */
    private Bundle buildBundle(boolean preview, String title, String imgUrl) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("preview", preview);
        bundle.putString("title", title);
        bundle.putString("img_url", imgUrl);
        return bundle;
    }

    /**
     * Chooses among three layouts by ROM check, with a separate one when PushUtils reports an
     * unknown ROM. The image and its overlay drawable are set only when a bitmap loaded; the title
     * is set in every case.
     */
    private RemoteViews buildRemoteViews(Bitmap bitmap, String title) {
        int layout;
        if (RomTypes.isMiui()) {
            layout = R.layout.eg;
        } else {
            layout = PushUtils.isUnknownRom() ? R.layout.ef : R.layout.ee;
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layout);
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.mm, bitmap);
            remoteViews.setImageViewResource(R.id.ps, R.drawable.jn);
        }
        remoteViews.setTextViewText(R.id.jk, title);
        return remoteViews;
    }

    /**
     * Queues a popup tied to the notification id. When the listener reports the popup was actually
     * shown, the matching notification is cancelled, so the user does not see both.
     */
    private void postPopupForNotification(int notifyId, String pushType, Bundle payload, Intent intent) {
        PushPopupDialog.OnPushActionListener listener = new PushPopupDialog.OnPushActionListener() {
            @Override
            public void onAction(boolean shown, int notifyId) {
                if (shown) {
                    cancelNotification(notifyId);
                }
            }
        };
        postPopup(notifyId, payload, intent, false, pushType, listener);
    }

    public static LinkPushHandler getInstance() {
        if (instance == null) {
            instance = new LinkPushHandler();
        }
        return instance;
    }

    /**
     * Returns param with a push_id field added. For example, {"a":1} with push id "7" gains
     * "push_id":"7". On a JSONException the original string is returned.
     */
    private String addPushId(String pushId, String param) {
        try {
            JSONObject object = new JSONObject(param);
            object.put("push_id", pushId);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    @Override
    public void handle(Bundle payload) {
        setForeground(payload, false);
    }

    @Override
    public void setForeground(Bundle payload, boolean foreground) {
        super.setForeground(payload, foreground);
        String pushId = PushUtils.getPushId(payload);
        String title = PushUtils.getTitle(payload);
        String imgUrl = PushUtils.getImageUrl(payload);
        String type = PushUtils.getType(payload);
        boolean preview = PushUtils.isPreview(payload);
        boolean popup = PushUtils.isPopUp(payload);

        Intent intent = buildIntent(payload, type);
        intent.putExtra("push_id", pushId);
        intent.setPackage(context.getPackageName());
        intent.putExtra("ignore_status", true);
        intent.setData(Uri.parse("common://" + System.currentTimeMillis()));

        // When the inherited foreground flag is set, the intent is started directly and nothing is
        // recorded, notified or popped up.
        if (this.foreground) {
            startActivityOnUi(intent);
        } else {
            Activity foregroundActivity = getTopActivity();

            // A popup needs a visible activity to attach to. Without one, or when the payload
            // disables popups, the notification path runs instead.
            if (popup && foregroundActivity != null) {
                startPopup(foregroundActivity, buildBundle(preview, title, imgUrl), intent, false);
                trackDownload(pushId, type);
            } else {
                recordPushSdk(pushId, type);
                // The cast keeps the low 32 bits of the clock, so the id can be negative. The same
                // id goes into the intent, the paired popup and showNotification.
                final int notifyId = (int) System.currentTimeMillis();
                intent.putExtra("notify_id", notifyId);
                postPopupForNotification(notifyId, type, payload, intent);

                loadImageWithDefault(pushId, imgUrl, false, new PushImageLoader.ImageLoadCallback() {
                    @Override
                    public void onImageLoaded(Bitmap bitmap) {
                        // Any exception while building leaves notification null, and that null is
                        // still handed to showNotification with the id.
                        Notification notification = null;
                        try {
                            RemoteViews remoteView = buildRemoteViews(bitmap, title);
                            notification = createBuilder()
                                    .setContent(remoteView)
                                    .setContentIntent(createActivityIntent(intent))
                                    .build();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showNotification(notifyId, notification);
                    }
                });
            }
        }
    }
}
