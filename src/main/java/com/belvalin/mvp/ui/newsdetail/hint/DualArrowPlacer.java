/*
 * Two-arrow tip placer. The left arrow goes 25dp left of the reference view's x plus half of its
 * width minus 18. The right arrow goes at the reference view's left edge, before the base class
 * shows the tip.
 */
package com.belvalin.mvp.ui.newsdetail.hint;

import android.view.View;
import android.widget.ImageView;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.lite.R;
import com.belvalin.utils.DeviceUtils;

public class DualArrowPlacer extends TipPresenter {

    @Override
    protected void place(View anchorView, int[] location, View relativeView) {
        ImageView left = (ImageView) anchorView.findViewById(R.id.sx);
        ImageView right = (ImageView) anchorView.findViewById(R.id.sy);
        // For example, with x=100 and width 218 the position is 100 + 100 minus 25dp in pixels,
        // because 18 is subtracted before halving.
        left.setX(location[0] + (relativeView.getWidth() - 18) / 2 - DeviceUtils.dpToPx(BelvaLinApp.getInstance(), 25f));
        right.setX(location[0] + DeviceUtils.dpToPx(BelvaLinApp.getInstance(), 0f));
        super.place(anchorView, location, relativeView);
    }
}
