/*
 * Scroll view whose height is its child's measured height, capped at a styled maximum that
 * defaults to 100 dp.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.belvalin.AppAttrs;
import com.belvalin.utils.DeviceUtils;

public class MaxHeightScrollView extends ScrollView {

    private int maxHeight;

    public MaxHeightScrollView(Context context) {
        this(context, null);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs,
                    AppAttrs.StyleableIds.MaxHeightScrollView);
            // Reads attribute index 0 of the styleable set; the default is converted from dp to
            // pixels.
            maxHeight = (int) a.getDimension(0, DeviceUtils.dpToPx(getContext(), 100));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Needs a child, since getChildAt(0) is used directly; the child is measured with the
        // parent's specs, its measured width is taken as is, and the height is capped, so a 600 px
        // child with a 300 px maximum gives 300.
        View view = getChildAt(0);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        widthMeasureSpec = view.getMeasuredWidth();
        int targetHeight = Math.min(view.getMeasuredHeight(), maxHeight);
        setMeasuredDimension(widthMeasureSpec, targetHeight);
    }
}
