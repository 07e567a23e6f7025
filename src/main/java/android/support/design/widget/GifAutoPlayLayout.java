package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

/**
 * Overlay of the GIF list shown while GIFs play by themselves: show() fades it in, hide() out.
 */
public class GifAutoPlayLayout extends FrameLayout {
    /**
     * Both fades last this long, in milliseconds.
     */
    private static final long FADE_MS = 300;

    public GifAutoPlayLayout(Context context) {
        super(context);
    }

    public GifAutoPlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifAutoPlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the overlay. */
    public void show() {
        // Only a hidden overlay fades in; a second show() while visible would otherwise restart
        // the fade from transparent.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(FADE_MS);
            startAnimation(fadeIn);
        }
    }

    /** Hides the overlay. */
    public void hide() {
        // Only a visible overlay fades out, so hide() on a hidden overlay does nothing.
        if (getVisibility() == View.VISIBLE) {
            AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setDuration(FADE_MS);
            startAnimation(fadeOut);
            setVisibility(View.GONE);
        }
    }
}
