/*
 * A SwitchCompat that tints its track and thumb with two of the app's color state lists. Every
 * constructor applies the tint right after the superclass has set up the drawables.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.belvalin.lite.R;

public class SwitchCompatView extends SwitchCompat {

	public SwitchCompatView(Context context) {
		super(context);
		applyTint();
	}

	public SwitchCompatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTint();
	}

	public SwitchCompatView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyTint();
	}

	/**
	 * Tint lists map each view state, such as checked or disabled, to a color, so the switch
	 * recolors itself as its state changes.
	 */
	private void applyTint() {
		final Drawable track = getTrackDrawable();
		DrawableCompat.setTintList(track, getResources().getColorStateList(R.color.f_));
		final Drawable thumb = getThumbDrawable();
		DrawableCompat.setTintList(thumb, getResources().getColorStateList(R.color.f9));
	}

}
