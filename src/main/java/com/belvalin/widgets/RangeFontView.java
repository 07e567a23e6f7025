/*
 * Draws a font-size picker: four rings whose radii are the base radius times 1, 2, 2.5 and 3,
 * joined left to right by line segments one gap long. Each onDraw records the rings' centres and
 * radii in xs, ys and hitRadii, and handleTouch tests a press against them; a hit on a ring other
 * than the selected one reports its index to the SlideListener, stores it and redraws. The
 * selected ring gets a filled dot and an "A" sized for that index, and the starting index and the
 * night-mode colours are read from AppConfig at construction.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belvalin.lite.R;
import com.belvalin.config.AppConfig;
import com.belvalin.utils.DeviceUtils;

public class RangeFontView extends View {
    protected Paint ringPaint,dotPaint, textPaint,linePaint;
    private Context context;
    private float startX, centerY, radius1, gap, radius2,radius3,radius4;

    private int selectedIndex;
    private SlideListener slideListener;
    private float[] xs, ys,hitRadii;
    private boolean needsDraw = true;

    public RangeFontView(Context context) {
        this(context, null);
    }

    public RangeFontView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RangeFontView(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initDimens(context);
        initPaints();
    }

    private int measureWidth(int widthMeasureSpec) {
        int mode = View.MeasureSpec.getMode(widthMeasureSpec);
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        int result;
        if (mode != MeasureSpec.EXACTLY) {
            // Without an exact size it asks for three gaps, the diameters of the three larger
            // rings, 30dp and the padding; with base radius 10, gap 40 and density 1 that is 120 +
            // 150 + 30 = 300, capped by the parent's size under AT_MOST.
            result = (int) (3.0F * gap + radius2 * 2.0F + radius3 * 2.0F + radius4 * 2.0F
                    + DeviceUtils.dpToPx(this.context, 30.0F)
                    + getPaddingLeft() + getPaddingRight());
            if (mode == MeasureSpec.AT_MOST)
                result = Math.min(result, size);
        } else {
            result = size;
        }
        return result;
    }

    /**
     * initPaints runs only from the constructor, so the colours and ring style follow the
     * night-mode setting at creation time.
     */
    private void initPaints() {
        boolean nightMode = AppConfig.getInstance().isNightMode();
        this.ringPaint = new Paint(1);
        this.linePaint = new Paint(1);
        this.dotPaint = new Paint(1);
        this.textPaint = new Paint(1);

        if (nightMode) {
            ringPaint.setStyle(Paint.Style.FILL);
            ringPaint.setColor(getResources().getColor(R.color.dz));
            linePaint.setColor(getResources().getColor(R.color.e1));
            dotPaint.setColor(getResources().getColor(R.color.e1));
            textPaint.setColor(getResources().getColor(R.color.e3));
        } else {
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setColor(getResources().getColor(R.color.dy));
            linePaint.setColor(getResources().getColor(R.color.e0));
            dotPaint.setColor(getResources().getColor(R.color.e0));
            textPaint.setColor(getResources().getColor(R.color.e2));
        }
        this.ringPaint.setStrokeWidth(2.0f);
        this.linePaint.setStrokeWidth(2.0f);
        this.linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.dotPaint.setStrokeWidth(2.0f);
        this.dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.textPaint.setStrokeWidth(1.0f);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setTextSize(16.0f);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setFilterBitmap(true);
    }

    // Selects the first circle, other than the current one, that the touch point hits
    private void handleTouch(float x, float y) {
        // Hit areas come from the last onDraw, so before the first draw every entry is still 0.
        int i = 0;
        for (; ; ) {
            if (i >= this.xs.length)
                break;
            // Each axis is tested separately with 10dp of slack, which gives a square hit box:
            // ring 1 at (90, 20) with radius 20 at density 1 accepts x = 115, since 25 - 10 = 15 ≤
            // 20, but not x = 125.
            if ((Math.abs(x - this.xs[i])
                    - DeviceUtils.dpToPx(this.context, 10.0F) <= this.hitRadii[i])
                    && (Math.abs(y - this.ys[i])
                    - DeviceUtils.dpToPx(this.context, 10.0F) <= this.hitRadii[i])
                    && this.selectedIndex != i) {
                // The listener is called without a null check, so setSlideListener must run before
                // the user can press; it receives the new index before selectedIndex changes.
                this.slideListener.onSlide(i);
                this.needsDraw = true;
                this.selectedIndex = i;
                invalidate();
                break;
            }
            i++;
        }
    }

    private void setHitArea(int index, float x,
                            float y, float radius) {
        this.xs[index] = x;
        this.ys[index] = y;
        this.hitRadii[index] = radius;
    }

    private void initDimens(Context context) {
        this.startX = DeviceUtils.dpToPx(context, 20.0F);
        this.centerY = DeviceUtils.dpToPx(context, 20.0F);
        this.radius1 = this.context.getResources().getDimension(R.dimen.c);
        this.gap = this.context.getResources().getDimension(R.dimen.f);
        // This value is used directly as an index into xs, ys and hitRadii when drawing, so the
        // stored font size must be 0 to 3.
        this.selectedIndex = AppConfig.getInstance().getFontSize();
        this.xs = new float[4];
        this.ys = new float[4];
        this.hitRadii = new float[4];
        this.radius2 = this.radius1 * 2;
        this.radius3 = (float) (this.radius1 * 2.5D);
        this.radius4 = this.radius1 * 3;
    }

    private int measureHeight(int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        int result;
        if (mode != MeasureSpec.EXACTLY) {
            // Tall enough for the largest ring's diameter plus 8dp and the padding, for example 60
            // + 8 = 68 with base radius 10 at density 1.
            result = (int) (2 * this.radius4 + getPaddingTop() + 
                    getPaddingBottom() + DeviceUtils.dpToPx(this.context, 8.0F));
            if (mode == MeasureSpec.AT_MOST)
                result = Math.min(result, size);
        } else {
            result = size;
        }
        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each segment starts at the right edge of the ring before it, and each ring's left edge
        // sits at the end of the segment before it; with startX 20, base radius 10 and gap 40, the
        // centres fall at 20, 90, 175 and 270.
        float firstLineStart = this.startX + this.radius1;
        float firstLineEnd = firstLineStart + this.gap;
        canvas.drawCircle(this.startX, this.centerY, this.radius1,
                this.ringPaint);
        canvas.drawLine(firstLineStart, this.centerY, firstLineEnd, this.centerY, this.linePaint);
        setHitArea(0, this.startX, this.centerY, this.radius1);
        float secondLineStart = firstLineEnd + 2.0f * this.radius2;
        float secondLineEnd = secondLineStart + this.gap;
        canvas.drawCircle(firstLineEnd + this.radius2, this.centerY,
                this.radius2, this.ringPaint);
        canvas.drawLine(secondLineStart, this.centerY, secondLineEnd, this.centerY, this.linePaint);
        setHitArea(1, firstLineEnd + this.radius2, this.centerY,
                this.radius2);
        float thirdLineStart = secondLineEnd + 2.0f * this.radius3;
        float thirdLineEnd = thirdLineStart + this.gap;
        canvas.drawCircle(secondLineEnd + this.radius3, this.centerY,
                this.radius3, this.ringPaint);
        canvas.drawLine(thirdLineStart, this.centerY, thirdLineEnd, this.centerY, this.linePaint);
        setHitArea(2, secondLineEnd + this.radius3, this.centerY,
                this.radius3);
        canvas.drawCircle(thirdLineEnd + this.radius4, this.centerY,
                this.radius4, this.ringPaint);
        setHitArea(3, thirdLineEnd + this.radius4, this.centerY,
                this.radius4);
        // The selection marker is drawn on every draw, so a redraw not started by a touch keeps it.
        if (this.needsDraw) {
            // Each index maps to its own text size and a baseline offset read from dimension
            // resources, and any other index leaves both at 0.
            int textSize = 0;
            int textOffset = 0;
            if (this.selectedIndex == 0) {
                textSize = DeviceUtils.dpToPx(this.context, 10.0F);
                textOffset = 
                        (int) getResources().getDimension(R.dimen.h);
            } else if (this.selectedIndex == 1) {
                textSize = DeviceUtils.dpToPx(this.context, 20.0F);
                textOffset = 
                        (int) getResources().getDimension(R.dimen.g);
            } else if (this.selectedIndex == 2) {
                textSize = DeviceUtils.dpToPx(this.context, 24.0F);
                textOffset = 
                        (int) getResources().getDimension(R.dimen.d);
            } else if (this.selectedIndex == 3) {
                textSize = DeviceUtils.dpToPx(this.context, 30.0F);
                textOffset = 
                        (int) getResources().getDimension(R.dimen.e);
            }
            this.textPaint.setTextSize(textSize);
            // The dot is drawn 1dp wider than the selected ring and on top of it, and the
            // centre-aligned "A" sits on a baseline textOffset below the ring centre.
            canvas.drawCircle(this.xs[this.selectedIndex],
                    this.ys[this.selectedIndex], this.hitRadii[this.selectedIndex]
                            + DeviceUtils.dpToPx(this.context, 1.0F), this.dotPaint);
            canvas.drawText("A", this.xs[this.selectedIndex],
                    textOffset + this.ys[this.selectedIndex], this.textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        float x = event.getX();
        boolean handled = true;
        // Only masked action 0 runs the hit test, and every event returns true, so the view keeps
        // receiving the rest of the gesture.
        switch (event.getActionMasked()) {

            case 0:
                handleTouch(x, y);
                return handled;
        }
        return handled;
    }

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }
}
