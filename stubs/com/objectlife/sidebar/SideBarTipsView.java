/*
 * Stand-in for the objectlife sidebar's SideBarTipsView (not served): shows the letter chosen on
 * the SideBarView in a round bubble beside the finger; setText(letter, x, y) takes the letter and
 * its position in screen coordinates.
 */
package com.objectlife.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class SideBarTipsView extends View {
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private String text;
    private int screenX;
    private int screenY;

    public SideBarTipsView(Context context) {
        this(context, null);
    }

    public SideBarTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBarTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28,
                getResources().getDisplayMetrics());
        bubblePaint.setColor(0xCC333333);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(radius);
    }

    public void setText(String text, int x, int y) {
        this.text = text;
        screenX = x;
        screenY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text == null) {
            return;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        // the bubble sits left of the letter, kept inside this view
        float cx = screenX - location[0] - radius * 2;
        float cy = screenY - location[1];
        cx = Math.max(radius, Math.min(getWidth() - radius, cx));
        cy = Math.max(radius, Math.min(getHeight() - radius, cy));
        canvas.drawCircle(cx, cy, radius, bubblePaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        canvas.drawText(text, cx, cy - (metrics.ascent + metrics.descent) / 2f, textPaint);
    }
}
