package com.belvalin.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView placed inside a scrolling list: while it is touched its parent does not take the
 * gesture, so the page itself scrolls.
 */
public class ScrollableWebview extends WebView {

    public ScrollableWebview(Context context) {
        super(context);
    }

    public ScrollableWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Asked once per gesture, on the down. The disallow flag lasts until that gesture ends, so
        // the parent cannot take over midway through.
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }
}
