package com.belvalin.widgets.text;

import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView whose clickable spans take the touches that land on them; touches elsewhere go on as
 * plain clicks of the view (and its row).
 */
public class TouchConsumeTextView extends TextView {
    private boolean linkHit;
    private boolean clearStatusWhenDetach = false;

    public TouchConsumeTextView(Context context) {
        super(context);
    }

    public TouchConsumeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchConsumeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * true drops the pressed-link selection when the view leaves the window (recycled rows).
     */
    public void setClearStatusWhenDetach(boolean clear) {
        this.clearStatusWhenDetach = clear;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reset before each event, so the flag reflects only this event; LinkTouchMovement sets it
        // inside super.onTouchEvent.
        linkHit = false;
        boolean handled = super.onTouchEvent(event);
        // With LinkTouchMovement, the event is consumed only when it hit a link or the clickable
        // view handled it. Otherwise false lets the touch go on to the parent row.
        if (getMovementMethod() instanceof LinkTouchMovement) {
            return linkHit || (isClickable() && handled);
        }
        return handled;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared before super, so a recycled row does not return with a link still highlighted.
        if (clearStatusWhenDetach && getText() instanceof Spannable) {
            Selection.removeSelection((Spannable) getText());
        }
        super.onDetachedFromWindow();
    }

    /**
     * Link movement that tells the TouchConsumeTextView whether a link was under the touch.
     */
    public static class LinkTouchMovement extends LinkMovementMethod {
        /**
         * One shared instance for all views; per-view state goes through the widget argument.
         */
        private static LinkTouchMovement instance;

        public static LinkTouchMovement getInstance() {
            if (instance == null) {
                instance = new LinkTouchMovement();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            // Only down and up are looked at; other actions return false and leave the selection
            // alone.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // From view to text layout coordinates: the padding is dropped and the scroll
                // offset added.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                android.text.Layout layout = widget.getLayout();
                if (layout != null) {
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    // Spans covering the touched offset; when several overlap, the first one
                    // returned is used.
                    ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
                    if (links.length > 0) {
                        // Up fires the click and clears the highlight. Down only selects the
                        // span's text so it shows as pressed.
                        if (action == MotionEvent.ACTION_UP) {
                            links[0].onClick(widget);
                            Selection.removeSelection(buffer);
                        } else {
                            Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                        }
                        if (widget instanceof TouchConsumeTextView) {
                            ((TouchConsumeTextView) widget).linkHit = true;
                        }
                        return true;
                    }
                }
                // A touch off any link clears a highlight left over from the down.
                Selection.removeSelection(buffer);
            }
            return false;
        }
    }
}
