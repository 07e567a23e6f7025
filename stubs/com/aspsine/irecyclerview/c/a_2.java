/*
 * Stand-in for IRecyclerView's LoadMoreFooterView (not served) under its obfuscated name a_2:
 * the footer shown at the end of an XRecyclerView while more items load. setStatus(a_3.LOADING)
 * shows it (with a progress spinner), setStatus(a_3.GONE) hides it and ends the load-more.
 */
package com.aspsine.irecyclerview.c;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class a_2 extends FrameLayout {

    /** The footer's status (LoadMoreFooterView.Status). */
    public enum a_3 {
        GONE, LOADING
    }

    public a_2(Context context) {
        this(context, null);
    }

    public a_2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public a_2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                getResources().getDisplayMetrics());
        int padding = size / 4;
        setPadding(0, padding, 0, padding);
        addView(new ProgressBar(context), new LayoutParams(size, size, Gravity.CENTER));
        setStatus(a_3.GONE);
    }

    public void setStatus(a_3 status) {
        setVisibility(status == a_3.LOADING ? VISIBLE : GONE);
    }
}
