package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The news list's "back to top" button: a FloatingActionButton that a() brings in and b() takes
 * away, each with the button's own scale animation.
 */
public class GotoTopButton extends FloatingActionButton {

    public GotoTopButton(Context context) {
        super(context);
    }

    public GotoTopButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GotoTopButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the button. */
    public void a() {
        show();
    }

    /** Hides the button. */
    public void b() {
        hide();
    }
}
