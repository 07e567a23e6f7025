/*
 * Moves the tip's arrow along x relative to the reference view's position and width, then lets the
 * base class make the tip visible and clickable.
 */
package com.belvalin.mvp.ui.newsdetail.hint;

import android.view.View;
import android.widget.ImageView;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.lite.R;
import com.belvalin.utils.DeviceUtils;

public class SingleArrowPlacer extends TipPresenter {
    @Override
    protected void place(View anchorView, int[] location, View relativeView) {
        ImageView arrow = (ImageView) anchorView.findViewById(R.id.e0);
        // For example, with x=40 and width 118 the position is 40 + 50 minus 12dp in pixels.
        arrow.setX(location[0] + (relativeView.getWidth() - 18) / 2
                - DeviceUtils.dpToPx(BelvaLinApp.getInstance(), 12f));
        super.place(anchorView, location, relativeView);
    }
}
