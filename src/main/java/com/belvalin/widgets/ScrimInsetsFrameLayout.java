/*
 * Keeps a FrameLayout informed of the system window insets and paints a scrim drawable over the
 * four inset strips along its edges. The insets listener set in the constructor copies each
 * dispatch into the shared `insets` rect, calls the `onInsetsChanged` hook, switches drawing on or
 * off and schedules a redraw. `draw` reads that rect and the scrim after the normal drawing pass.
 * Attaching and detaching the view links and unlinks the scrim's callback.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.belvalin.lite.R;

public class ScrimInsetsFrameLayout extends FrameLayout {

    /**
     * Null until the first insets dispatch; `draw` paints no scrim while it is null.
     */
    Rect insets;
    /**
     * Reused for every strip on every frame, so drawing allocates nothing.
     */
    private Rect drawBounds = new Rect();
    Drawable scrim;

    public ScrimInsetsFrameLayout(Context context) {
        this(context, null);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Uses the design library's styleable for this layout, with `R.style.iv` as the fallback
        // style; index 0 is read as the scrim drawable, which may be null.
        final TypedArray a = context.obtainStyledAttributes(
                attrs, android.support.design.R.styleable.ScrimInsetsFrameLayout, defStyle,
                R.style.iv);
        scrim = a.getDrawable(0);
        a.recycle();

        // Drawing stays off until an insets dispatch shows there is something to paint.
        setWillNotDraw(true);

        ViewCompat.setOnApplyWindowInsetsListener(
                this,
                new android.support.v4.view.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets2) {
                        // Created on the first dispatch and overwritten in place after that.
                        if (ScrimInsetsFrameLayout.this.insets == null) {
                            ScrimInsetsFrameLayout.this.insets = new Rect();
                        }
                        ScrimInsetsFrameLayout.this.insets.set(insets2.getSystemWindowInsetLeft(), insets2.getSystemWindowInsetTop(),
                                insets2.getSystemWindowInsetRight(), insets2.getSystemWindowInsetBottom());
                        // Called after the rect is updated, so a subclass sees the new values in
                        // both places.
                        ScrimInsetsFrameLayout.this.onInsetsChanged(insets2);
                        // Drawing is turned on only when the window reports system insets and a
                        // scrim exists.
                        setWillNotDraw(!insets2.hasSystemWindowInsets() || scrim == null);
                        ViewCompat.postInvalidateOnAnimation(ScrimInsetsFrameLayout.this);
                        // Returns the insets with the system window part consumed, so views
                        // further down do not apply the same padding again.
                        return insets2.consumeSystemWindowInsets();
                    }
                });
    }

    /**
     * Empty by default; subclasses override it to react to new insets.
     */
    protected void onInsetsChanged(WindowInsetsCompat insets) {
    }

    @Override
    public void draw(Canvas canvas) {
        // Children are drawn first so the scrim ends up on top of them.
        super.draw(canvas);

        int width = getWidth();
        int height = getHeight();
        if (insets != null && scrim != null) {
            int sc = canvas.save();
            // Cancels the view's scroll translation, so the strips stay fixed to the view's edges
            // while its content scrolls.
            canvas.translate(getScrollX(), getScrollY());

            // Top strip across the full width, for example (0, 0, 1080, 63) for a 1080px-wide view
            // with a 63px top inset.
            drawBounds.set(0, 0, width, insets.top);
            scrim.setBounds(drawBounds);
            scrim.draw(canvas);

            drawBounds.set(0, height - insets.bottom, width, height);
            scrim.setBounds(drawBounds);
            scrim.draw(canvas);

            // Side strips span only between the top and bottom strips, so no corner is painted
            // twice.
            drawBounds.set(0, insets.top, insets.left, height - insets.bottom);
            scrim.setBounds(drawBounds);
            scrim.draw(canvas);

            drawBounds.set(width - insets.right, insets.top, width, height - insets.bottom);
            scrim.setBounds(drawBounds);
            scrim.draw(canvas);

            canvas.restoreToCount(sc);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrim != null) {
            // Lets the drawable's own invalidations reach this view while it is attached;
            // `onDetachedFromWindow` clears the link again.
            scrim.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrim != null) {
            scrim.setCallback(null);
        }
    }
}
