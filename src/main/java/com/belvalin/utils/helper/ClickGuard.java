/*
 * Offers two static guards against repeated taps. One makes a view unclickable for 100 ms; the
 * other reports whether a call comes within 800 ms of the last accepted call.
 */
package com.belvalin.utils.helper;

import android.view.View;

public class ClickGuard { public static long lastClickTime = System.currentTimeMillis();
    /**
     * 短暂屏蔽点击,避免重复点击出现问题。
     */
    public static void disableClickBriefly(final View view) {
        if (null != view) {
            view.setClickable(false);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setClickable(true);
                }
            }, 100);
        }
    }

    public static boolean isRapidClick() {
        boolean isRapidClick = false;
        long currentClickTime = System.currentTimeMillis();
        final long timeSpan = 800;
        long delta = currentClickTime - lastClickTime;
        // A rapid call leaves lastClickTime unchanged. For example, calls at 0, 500 and 900 ms
        // return false, true, false. The first timestamp is taken at class load.
        if (0 < delta && delta < timeSpan) {
            isRapidClick = true;
        } else {
            lastClickTime = currentClickTime;
        }
        return isRapidClick;
    }

 
    }
