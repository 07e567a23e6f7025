/*
 * A popup that shows a push notification as a dialog with an image and a title; instances come
 * only from create. showPush inflates the layout, fills the views from the extras bundle and the
 * intent, wires the buttons, makes the dialog non-cancelable and calls show itself. Accepting
 * opens the push's intent, and declining only dismisses. Both log the click to Flurry and
 * AnalyticsEvents and report the choice with the stored position to the listener.
 */
package com.belvalin.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.dialog.base.TimedDialog;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.widgets.image.TopCropImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class PushPopupDialog extends TimedDialog {

    public interface OnPushActionListener {
        void onAction(boolean yes, int position);
    }

    private PushPopupDialog(Context context) {
        this(context, R.style.jk);
    }
    
    private PushPopupDialog(Context context, int style) {
        super(context, style);
    }

    /**
     * The constructors are private, so this factory with the default style is the way to get an
     * instance.
     */
    public static PushPopupDialog create(Context context) {
        return new PushPopupDialog(context);
    }

    /**
     * The order is dismiss, notify the listener with true and the position, log, then start the
     * intent from the dialog's context. The intent is started even when no listener is set.
     */
    private void onPushClicked(String pushId, Intent intent) {
        dismiss();
        if (listener != null) {
            listener.onAction(true, position);
        }
        logClick(pushId, "yes");
        getContext().startActivity(intent);
    }

    /**
     * Sends the same event name with push_id and click_type, "yes" or "no", to both Flurry and
     * AnalyticsEvents.
     */
    private void logClick(String pushId, String type) {
        Map params = new HashMap();
        params.put("push_id", pushId);
        params.put("click_type", type);
        FlurryAgent.logEvent("push_popup_click", params);

        Bundle bundle = new Bundle();
        bundle.putString("push_id", pushId);
        bundle.putString("click_type", type);
        AnalyticsEvents.logEvent("push_popup_click", bundle);
    }

    private OnPushActionListener listener;
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Handed back unchanged to the listener; it is 0 if setPosition is never called.
     */
    private int position;

    public void showPush(Bundle extraData, final Intent intent, boolean sourceGoogle) {
        setContentView(R.layout.c6);
        final String pushId = intent.getStringExtra("push_id");
        // A missing preview key reads as false. When it is true, the title gets a "<P>" prefix, so
        // "News" shows as "<P>News".
        boolean forPreview = extraData.getBoolean("preview");

        String title = extraData.getString("title", "");
        if (forPreview)
            title = "<P>" + title;
        String imageUrl = extraData.getString("img_url");

        TopCropImageView imageView = (TopCropImageView)this.findViewById(R.id.ku);
        ImageLoader.getInstance().displayImage(imageUrl, imageView, ImageOptions.nextFadeOptions());
        TextView titleText = (TextView)this.findViewById(R.id.kw);
        titleText.setText(title);
        // Two views, kt and ky, both accept the push; kx declines.
        View b = this.findViewById(R.id.kt);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPushClicked(pushId, intent);
            }
        });
        b = this.findViewById(R.id.ky);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPushClicked(pushId, intent);
            }
        });
        b = this.findViewById(R.id.kx);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logClick(pushId, "no");
                dismiss();
                if (listener != null) {
                    listener.onAction(false, position);
                }
            }
        });
        // The kv view is only ever made visible here, so when sourceGoogle is false its visibility
        // comes from the layout.
        if (sourceGoogle) {
            findViewById(R.id.kv).setVisibility(View.VISIBLE);
        }
        // The back key and outside taps cannot close the dialog, so only its buttons end it.
        setCancelable(false);
        show();
    }

    public void setListener(OnPushActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow() {
        // -1 by -2 means MATCH_PARENT width and WRAP_CONTENT height, with the window centered.
        Window w = getWindow();
        w.setLayout(-1, -2);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.gravity = Gravity.CENTER;
        w.setAttributes(lp);
    }
}
