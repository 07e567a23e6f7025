/*
 * Gives the tip WRAP_CONTENT relative-layout params whose top margin is three fifths of the screen
 * height. The reference view's location is ignored, and the base class then shows the tip.
 */
package com.belvalin.mvp.ui.newsdetail.hint;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.utils.DeviceUtils;

public class MarginPlacer extends TipPresenter {
    @Override
    protected void place(View anchorView, int[] location, View relativeView) {
        RelativeLayout.LayoutParams lyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Multiplying before dividing keeps integer precision, so a 1920px screen gives 1152.
        lyParams.topMargin = DeviceUtils.getScreenHeight(BelvaLinApp.getInstance()) * 3 / 5;
        anchorView.setLayoutParams(lyParams);
        super.place(anchorView, location, relativeView);
    }
}
