package com.belvalin.mvp.ui.main.guide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvalin.config.AppConfig;
import com.belvalin.lite.R;
import com.belvalin.utils.DeviceUtils;

/**
 * The main screen's one-time guides: small popups that point at the bulletin (hot news) entry, the
 * offline download button and the check-in view, and the tip after an offline download. One guide
 * shows at a time; a tap anywhere closes it. When a guide is closed the screen is told with the
 * com.belvalin.hide.guide broadcast, so that what waited for the guides (the update dialog) can
 * show.
 */
public class GuideManager {

    private static final long TIPS_DURATION = 3000;

    /** The popup on screen, across main screens, so that a second guide waits for the first. */
    private static PopupWindow showing;

    private Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public GuideManager(Context context) {
        this.context = context;
    }

    /** A guide may show when none is on screen. */
    public static boolean isGuideAllowed() {
        return showing == null || !showing.isShowing();
    }

    private PopupWindow createPopup(String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        int padding = DeviceUtils.dpToPx(context, 10);
        textView.setPadding(padding, padding, padding, padding);
        textView.setBackgroundResource(R.drawable.start_guide_bg);
        final PopupWindow popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (showing == popup) {
                    showing = null;
                }
                context.sendBroadcast(new Intent("com.belvalin.hide.guide"));
            }
        });
        return popup;
    }

    private boolean canShowIn(View root) {
        return root != null && root.getWindowToken() != null && isGuideAllowed();
    }

    private void showBelow(View anchor, String text) {
        PopupWindow popup = createPopup(text);
        showing = popup;
        popup.showAsDropDown(anchor);
    }

    /** Points at the 24-hour hot news entry in the header; shown once. */
    public void showBulletinGuide(ViewGroup container) {
        if (canShowIn(container)) {
            showBelow(container, context.getString(R.string.start_guide_bulletin));
            AppConfig.getInstance().incrementBulletinShowTime();
        }
    }

    /** Points at the offline download button; shown once. */
    public void showOfflineGuide(ViewGroup container) {
        if (canShowIn(container)) {
            showBelow(container, context.getString(R.string.start_guide_offline));
            AppConfig.getInstance().incrementOfflineShowTime();
        }
    }

    /** On mobile data: suggests downloading on Wi-Fi next time, under the download button. */
    public void showOfflineGuideAtCellular(ViewGroup root, View anchor) {
        if (canShowIn(root) && anchor.getWindowToken() != null) {
            showBelow(anchor, context.getString(R.string.start_guide_offline_cellular));
        }
    }

    /** "n news downloaded", for a few seconds under the header. */
    public void showOfflineDownloadedTips(ViewGroup container, int count) {
        if (canShowIn(container)) {
            final PopupWindow popup = createPopup(String.format(context.getString(R.string.d6), count));
            showing = popup;
            popup.showAsDropDown(container);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (popup.isShowing()) {
                        popup.dismiss();
                    }
                }
            }, TIPS_DURATION);
        }
    }

    /** Points at the check-in view, placed at x, y of the root. */
    public void showPromotionGuide(ViewGroup root, int x, int y) {
        if (canShowIn(root)) {
            PopupWindow popup = createPopup(context.getString(R.string.start_guide_promotion));
            showing = popup;
            popup.showAtLocation(root, Gravity.TOP | Gravity.START, x, y);
        }
    }

    /** Closes a guide of this screen and drops pending ones. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (showing != null && showing.getContentView() != null
                && showing.getContentView().getContext() == context) {
            try {
                showing.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            showing = null;
        }
    }
}
