/*
 * Centers a wrap-content dialog and, when a subclass sets the flags before show(), either posts a
 * dismissal on the main-thread handler after showing or makes taps on the window close it.
 * dismiss() clears every pending post on that handler, so a dialog closed early by a touch is not
 * dismissed a second time by the timer.
 */
package com.belvalin.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Centered dialog that can close itself after five seconds or on a touch.
 */
public class TimedDialog extends Dialog {
    private Handler handler = new Handler(Looper.getMainLooper());
    protected boolean autoDismiss = false;
    protected boolean dismissOnTouch = false;

    public TimedDialog(Context context, int themeId) {
        super(context, themeId);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        handler.removeCallbacksAndMessages(null);
    }

    protected void enableTouchDismiss() {
        getWindow().getDecorView().setOnClickListener(dismissListener);
    }

    @Override
    public void onAttachedToWindow() {
        Window w = getWindow();
        // Size and gravity are written before super.onAttachedToWindow, so the window is laid out
        // wrap-content and centered.
        w.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = w.getAttributes();
        params.gravity = Gravity.CENTER;
        w.setAttributes(params);
        super.onAttachedToWindow();
    }

    @Override
    public void show() {
        super.show();
        if (autoDismiss) {
            // The delay is 5 * 1000 = 5000 ms; if show() runs twice, the first timer's dismiss()
            // clears the second timer.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 5 * 1000);
        }
        if (dismissOnTouch) {
            enableTouchDismiss();
        }
    }

    protected View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };
}
