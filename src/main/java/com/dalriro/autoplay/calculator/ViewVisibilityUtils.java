package com.dalriro.autoplay.calculator;

import android.graphics.Rect;
import android.view.View;

/**
 * Utility methods for finding out whether a view, or parts of it, are visible.
 */
public class ViewVisibilityUtils {

    /**
     * Given the view, gets the percentage visible
     *
     * @param view The view
     * @return Percentage the view is visible, as integer
     */
    public static int getVisiblePercent(View view) {
        Rect r = new Rect();

        // Null, non-VISIBLE and zero-height views count as 0%, which also avoids dividing by zero.
        int height = (null != view && view.getVisibility() == View.VISIBLE) ? view.getHeight() : 0;

        if (0 == height) {
            return 0;
        }

        // The rect is in the view's own coordinates: top above 0 means the top is clipped. Height
        // 200 with top 60 gives (200 - 60) * 100 / 200 = 70; a bottom of 150 gives 75; otherwise
        // 100.
        view.getLocalVisibleRect(r);

        // calculate visible height of view, in percentage
        return isTopVisible(r) ? (height - r.top) * 100 / height :
                isBottomVisible(r, height) ? (r.bottom * 100 / height) : 100;
    }

    private static boolean isBottomVisible(Rect r, int height) {
        return r.bottom > 0 && r.bottom < height;
    }

    private static boolean isTopVisible(Rect r) {
        return r.top > 0;
    }
}
