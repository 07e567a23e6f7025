/*
 * A TextView whose isFocused always answers true, so marquee scrolling, which TextView runs only
 * for a view it treats as focused or selected, keeps going without real focus.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /*
     * HACK Hack to make Marquee always works!
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
