/*
 * Stand-in for the objectlife sidebar's SideBarView (not served): a vertical index bar of the
 * letters A-Z and #. Touching or sliding over it reports the letter under the finger, with the
 * letter's centre in screen coordinates, to the SideBarTouchListener, which is also told to show
 * the tip while the finger is down and to hide it when lifted.
 */
package com.objectlife.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class SideBarView extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SideBarTouchListener listener;
    private int touchedIndex = -1;

    public SideBarView(Context context) {
        this(context, null);
    }

    public SideBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setOnSideBarTouchListener(SideBarTouchListener listener) {
        this.listener = listener;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touchedIndex >= 0) {
            canvas.drawColor(0x22000000);
        }
        float cell = cellHeight();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseline = cell / 2f - (metrics.ascent + metrics.descent) / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touchedIndex ? Color.BLACK : Color.DKGRAY);
            paint.setFakeBoldText(i == touchedIndex);
            canvas.drawText(LETTERS[i], x, getPaddingTop() + i * cell + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.setTipsVisible(true);
                }
                select(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                select(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedIndex = -1;
                invalidate();
                if (listener != null) {
                    listener.setTipsVisible(false);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void select(float y) {
        float cell = cellHeight();
        if (cell <= 0) {
            return;
        }
        int index = (int) ((y - getPaddingTop()) / cell);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        if (index == touchedIndex) {
            return;
        }
        touchedIndex = index;
        invalidate();
        if (listener != null) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            int letterX = location[0] + getWidth() / 2;
            int letterY = location[1] + getPaddingTop() + (int) (index * cell + cell / 2f);
            listener.onLetterSelected(LETTERS[index], letterX, letterY);
        }
    }
}
