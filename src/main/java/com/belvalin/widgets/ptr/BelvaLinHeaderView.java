package com.belvalin.widgets.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Pull-to-refresh header of the news lists: a spinner centred in a 60dp band, shown above the
 * first card while the list refreshes.
 */
public class BelvaLinHeaderView extends FrameLayout {

    public BelvaLinHeaderView(Context context) {
        this(context, null);
    }

    public BelvaLinHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60dp converted to pixels for this screen. At density 2 that is 120px, and the spinner
        // gets half of it, 60px square.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        int size = height / 2;
        setMinimumHeight(height);
        addView(new ProgressBar(context), new LayoutParams(size, size, Gravity.CENTER));
    }
}
