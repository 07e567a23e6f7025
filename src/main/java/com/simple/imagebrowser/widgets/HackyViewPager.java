/*
 * A ViewPager that uses reflection to replace its private scroller, so page changes scroll for a
 * fixed 200 ms with deceleration. It also catches some exceptions thrown while touch events are
 * handled and reports those events as not handled. Both constructors install the scroller right
 * after the superclass constructor has run.
 */
package com.simple.imagebrowser.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
        initScroller();
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    // Swaps the pager's private scroller for one with a fixed scroll duration
    private void initScroller() {
        try {
            // The field is looked up on ViewPager itself, because getDeclaredField only sees
            // fields declared by the class it is called on. If the lookup or the set fails, the
            // exception is ignored and the pager keeps its own scroller.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(this, new FixedDurationScroller(getContext()));
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            // Returning false means the touch is not intercepted, so child views still receive it.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Returning false tells the framework that this event was not consumed.
            return false;
        }
    }

    public class FixedDurationScroller extends Scroller {

        public FixedDurationScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration the caller passes is ignored, so every scroll started through this
            // scroller lasts 200 ms.
            super.startScroll(startX, startY, dx, dy, 200);
        }
    }

}
