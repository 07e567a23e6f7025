/*
 * Draws a four-step font-size slider: a horizontal track with ticks, "-" and "+" labels at the
 * ends, and a round thumb marked "A". The starting step comes from AppConfig; onSizeChanged turns
 * the view width into tick positions and places the thumb, and every touch path reads those
 * positions, so touch and drawing need a laid-out view. A tap near another tick selects it at
 * once; a drag from the thumb moves it freely, tracks the nearest step, and on release slides back
 * onto that step's tick. Selections are reported to the listener as a step index.
 */
package com.belvalin.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.belvalin.config.AppConfig;
import com.belvalin.utils.DeviceUtils;

public class FontSlideView extends View {

    /**
     * Only the first and last entries are drawn; the array's length also serves as the step count
     * when testing the last step on release, so it must match stepCount.
     */
    private String[] labels = {"-", "", "", "+"};

    private Paint trackPaint;

    private Paint tickPaint;

    private Paint thumbPaint;

    private Paint thumbBorderPaint;

    private Paint labelPaint;

    private TextPaint textPaint;

    private float largeTextSize;

    private float smallTextSize;

    private int stepCount = 4;

    private float viewHeight;

    private float stepWidth;

    /**
     * Must stay in 0 to stepCount - 1, since it indexes stepPositions, including when read from
     * AppConfig.
     */
    private int selectedIndex;

    private boolean dragging;

    private float thumbX;

    private OnFontSelectListener selectListener;

    private float touchDownX;

    private float[] stepPositions;

    private float labelWidth;

    private float viewWidth;

    private float padding;

    private float animStartX;

    private ValueAnimator animator;

    int unselectedColor = Color.parseColor("#bbbbbb");

    int selectedColor = Color.parseColor("#e60033");

    private Context context;

    public FontSlideView(Context context) {
        this(context, null);
    }

    public FontSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        largeTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20f, context.getResources().getDisplayMetrics());
        smallTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, context.getResources().getDisplayMetrics());
        padding = DeviceUtils.dpToPx( this.context, 20);
        initPaints();
        selectedIndex = AppConfig.getInstance().getFontSize();
        // Width of "-" at the 20 sp size, used to center both end labels over their ticks.
        labelWidth = textPaint.measureText(labels[0]);
        maxWidth = DeviceUtils.getScreenWidth(context);
    }

    private int maxWidth;

    private void initPaints() {
        trackPaint = new Paint();
        trackPaint.setColor(unselectedColor);
        trackPaint.setStrokeWidth(5);
        trackPaint.setAntiAlias(true);
        tickPaint = new Paint();
        tickPaint.setColor(unselectedColor);
        tickPaint.setStrokeWidth(3);
        tickPaint.setAntiAlias(true);
        thumbPaint = new Paint();
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(selectedColor);
        thumbPaint.setAntiAlias(true);

        thumbBorderPaint = new Paint();
        thumbBorderPaint.setStyle(Paint.Style.STROKE);
        thumbBorderPaint.setStrokeWidth(2);
        thumbBorderPaint.setColor(Color.WHITE);
        thumbBorderPaint.setAntiAlias(true);

        labelPaint = new Paint();
        labelPaint.setStyle(Paint.Style.FILL);
        Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        labelPaint.setTypeface(font);
        labelPaint.setStrokeWidth(2);
        labelPaint.setTextSize(smallTextSize);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setAntiAlias(true);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        textPaint.setColor(selectedColor);
        textPaint.setTextSize(largeTextSize);
    }

    /**
     * A hit is within 10dp + 22 px of a tick horizontally and of the centre line vertically.
     * Tapping the selected step does nothing. The listener is called only when one has been set.
     */
    private void handleTap(float x, float y) {
        for (int i = 0; i < stepPositions.length; i++) {
            // Subtracts 10 dp and then allows 22 px, so at density 3 a touch up to 52 px from a
            // tick and from the centre line counts; the first matching tick wins.
            if (Math.abs(x - stepPositions[i]) - DeviceUtils.dpToPx(this.context, 10) <= 22
                    && Math.abs(y - viewHeight / 2) - DeviceUtils.dpToPx(this.context, 10) <= 22
                    && selectedIndex != i) {
                if (selectListener != null) {
                    selectListener.onFontSelected(i);
                }
                selectedIndex = i;
                thumbX = stepPositions[i];
                // Clears the drag flag set on ACTION_DOWN, so a tap that jumped to another step
                // does not also start a drag.
                dragging = false;
                invalidate();
                break;
            }
        }
    }

    private void drawTrack(Canvas canvas) {
        float centerY = viewHeight / 2;
        trackPaint.setColor(unselectedColor);
        canvas.drawLine(padding, centerY, viewWidth - padding, centerY, trackPaint);
        tickPaint.setColor(unselectedColor);
        for (int i = 0; i < stepCount; i++) {
            canvas.drawLine(stepPositions[i], centerY + 2, stepPositions[i], centerY - 14, tickPaint);
        }

        // Repaints the track and ticks from the first tick up to the selected one in the selected
        // color over the grey base; at index 0 only the grey is drawn.
        if (selectedIndex > 0) {
            trackPaint.setColor(selectedColor);
            canvas.drawLine(padding, centerY, stepPositions[selectedIndex], centerY, trackPaint);
            tickPaint.setColor(selectedColor);
            for (int i = 0; i < selectedIndex + 1; i++) {
                canvas.drawLine(stepPositions[i], centerY + 2, stepPositions[i], centerY - 14, tickPaint);
            }
        }

        canvas.drawText(labels[0], stepPositions[0] - labelWidth / 2, centerY - 20, textPaint);
        // The "+" is shifted 8 px further left than the "-" offset.
        canvas.drawText(labels[3], stepPositions[3] - labelWidth / 2 - 8, centerY - 20, textPaint);
    }

    private void drawThumb(Canvas canvas) {
        canvas.drawCircle(thumbX, viewHeight / 2, 22, thumbPaint);
        canvas.drawCircle(thumbX, viewHeight / 2, 23, thumbBorderPaint);
        Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
        // Baseline lowered by the font's bottom metric so the "A" sits roughly centered in the 22
        // px circle.
        canvas.drawText("A", thumbX, viewHeight / 2 + fontMetrics.bottom, labelPaint);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        drawTrack(canvas);
        drawThumb(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // EXACTLY keeps the given width, AT_MOST caps it at the screen width, UNSPECIFIED uses the
        // screen width; height follows the same rule with 132 px.
        if (widthMode != MeasureSpec.EXACTLY) {
            switch (widthMode) {
                case MeasureSpec.AT_MOST:
                    width = Math.min(width, maxWidth);
                    break;
                default:
                    width = maxWidth;
                    break;
            }
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            switch (heightMode) {
                case MeasureSpec.AT_MOST:
                    height = Math.min(height, 132);
                    break;
                default:
                    height = 132;
                    break;
            }
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
        stepPositions = new float[stepCount];
        // Ticks are evenly spaced inside the padding: e.g. width 1080 and 60 px padding give
        // stepWidth 320 and ticks at 60, 380, 700, 1020.
        stepWidth = (viewWidth - padding * 2) / (stepCount - 1);
        for (int i = 0; i < stepCount; i++) {
            stepPositions[i] = i * stepWidth + padding;
        }
        thumbX = stepPositions[selectedIndex];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                // A drag only starts when the press lands within 22 px of the thumb horizontally.
                dragging = Math.abs(touchDownX - thumbX) <= 22;
                handleTap(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves beyond the padded track are ignored, leaving the thumb at its last
                // position.
                if (dragging && event.getX() >= padding && event.getX() <= viewWidth - padding) {
                    thumbX = event.getX();
                    // Rounds to the nearest step by counting half-steps: with stepWidth 320 and
                    // padding 60, x = 310 gives 250 / 160 = 1, then (1 + 1) / 2 = 1; x = 160 gives
                    // 0 and stays at step 0.
                    selectedIndex = (int) ((thumbX - padding) / (stepWidth / 2));
                    selectedIndex = (selectedIndex + 1) / 2;
                    this.invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Distance of the release point from the selected tick, e.g. release at 420
                    // over tick 380 gives 40.
                    float dragLength = event.getX() - padding - selectedIndex * stepWidth;
                    // Releasing beyond the first tick to the left or the last tick to the right
                    // reports the step without animating.
                    if ((selectedIndex == 0 && dragLength < 0)
                            || (selectedIndex == labels.length - 1 && dragLength > 0)) {

                        if (selectListener != null) {
                            selectListener.onFontSelected(selectedIndex);
                        }
                        break;
                    }
                    animStartX = thumbX;
                    // Animates 0 to dragLength in 100 ms and subtracts it from the thumb's
                    // position, so in the example the thumb slides from 420 back to 380; the
                    // listener is told at once rather than when the slide ends.
                    animator = ValueAnimator.ofFloat(dragLength);
                    animator.setInterpolator(new AccelerateInterpolator());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float update = (float) animation.getAnimatedValue();
                            thumbX = animStartX - update;
                            invalidate();
                        }
                    });
                    animator.setDuration(100);
                    animator.start();
                    if (selectListener != null) {
                        selectListener.onFontSelected(selectedIndex);
                    }
                }
                break;
        }
        // Consumes every event so the view keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    public void setOnSelectListener(OnFontSelectListener listener) {
        selectListener = listener;
    }

    public interface OnFontSelectListener {
        public void onFontSelected(int selected);
    }
}
