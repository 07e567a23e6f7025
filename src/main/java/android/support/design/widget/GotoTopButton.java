package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The news list's "back to top" button: a FloatingActionButton shown and hidden with its own
 * scale animation.
 */
public class GotoTopButton extends FloatingActionButton {

    /**
     * All three constructors only pass through to FloatingActionButton; the class adds no
     * behaviour of its own.
     */
    public GotoTopButton(Context context) {
        super(context);
    }

    public GotoTopButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GotoTopButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
