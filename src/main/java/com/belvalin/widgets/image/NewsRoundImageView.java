/*
 * Draws the view's drawable inside a rounded rectangle whose rounded corners depend on cornerType
 * and whose radius is borderRadius. Each onDraw turns the drawable into a bitmap and scales it to
 * cover the view, using the same cover scale that updateImageMatrix applies. It then composites
 * the bitmap with SRC_IN over a rounded rectangle drawn into an offscreen layer, so only the
 * pixels inside the shape remain. The corner type and radius are read from attributes and survive
 * instance-state save and restore through a Bundle.
 */
package com.belvalin.widgets.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belvalin.AppAttrs;

/**
 * 类似圆形的ImageView，可以设置圆角的角度
 */
public class NewsRoundImageView extends ImageView{

    private static final Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;

    /**
     * 0 rounds top-left, top-right and bottom-right; 2 rounds the top two corners; any other value
     * rounds top-left and bottom-left.
     */
    private int cornerType = 0;
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderRadius = 20;
    private Path clipPath = new Path();
    private RectF clipRect = new RectF();
    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    /**
     * Radii in Path order, as x and y pairs for top-left, top-right, bottom-right and bottom-left.
     */
    private float[] cornerRadii = new float[] {0, 0, 0, 0, 0, 0, 0, 0};


    public NewsRoundImageView(Context context) {
        this(context, null);
        if (isInEditMode()) {
            return;
        }
    }

    public NewsRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        if (isInEditMode()) {
            return;
        }
    }

    public NewsRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()){
            TypedArray dt = context.obtainStyledAttributes(attrs, AppAttrs.StyleableIds.NewsRoundImageView);
            // Attribute index 1 is the corner type and index 0 the radius, which defaults to 10;
            // in edit mode neither is read and the field defaults stay.
            cornerType = dt.getInt(1, 0);
            borderRadius = dt.getInt(0, 10);
            dt.recycle();

            borderPaint.setColor(Color.LTGRAY);
            // The MATRIX scale type lets updateImageMatrix set the scale itself.
            setScaleType(ScaleType.MATRIX);
        }
    }

    private Bitmap scaleBitmap(Bitmap bm){
        // A new bitmap is allocated on every call, sized by the cover scale and truncated to whole
        // pixels, with filtering off.
        float matrixScale = computeScale();
        //按原比例缩放Bitmap
        return Bitmap.createScaledBitmap(bm,
                (int) (bm.getWidth() * matrixScale),
                (int) (bm.getHeight() * matrixScale),
                false);
    }

    /**
     * 将Drawable转换为Bitmap，失败时返回null。
     * @param drawable
     * @return
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                // A BitmapDrawable hands back its own bitmap, so no drawing is needed.
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                try {
                    Bitmap target;
                    if (drawable instanceof ColorDrawable) {
                        // A ColorDrawable has no intrinsic size, so its color is drawn into a 2x2
                        // bitmap instead.
                        target = Bitmap.createBitmap(2, 2, bitmapConfig);
                    } else {
                        // A drawable with no intrinsic size makes createBitmap throw; the catch
                        // leaves the result null, and onDraw then draws nothing.
                        target = Bitmap.createBitmap(
                                drawable.getIntrinsicWidth(),
                                drawable.getIntrinsicHeight(),
                                bitmapConfig);
                    }
                    Canvas canvas = new Canvas(target);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    bitmap = target;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * view尺寸或者位置变化时，更新Bitmap的scale。
     */
    private void updateImageMatrix(){
        if (null == this.getDrawable()) {
            return;
        }
        Matrix matrix = getImageMatrix();
        float scale = computeScale();
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
    }

    /**
     * 计算目标Bitmap的缩放比例
     * @return 目标Bitmap的缩放比例倍数
     */
    private float computeScale(){
        int availableW = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableH = getHeight() - getPaddingTop() - getPaddingBottom();
        float scale;
        if ( null == getDrawable()) {
            scale = 1.f;
        }
        else {
            // A ColorDrawable is converted to a 2x2 bitmap, so it is scaled as 2x2.
            boolean isColor = getDrawable() instanceof ColorDrawable;
            int bw = isColor ? 2 : getDrawable().getIntrinsicWidth();
            int bh = isColor ? 2 : getDrawable().getIntrinsicHeight();
            // A 200x100 view area and a 400x100 drawable give 40000 > 20000, so scale = 100/100 =
            // 1 and the width overflows.
            boolean widthIsLarger = bw * availableH > bh * availableW;
            if (widthIsLarger) {
                scale = (float) availableH / bh;
            } else {
                scale = (float) availableW / bw;
            }
        }
        return scale;
    }

    private void updateCornerRadii() {
        cornerRadii[0] = borderRadius;
        cornerRadii[1] = borderRadius;

        // Entries are only ever set, so corners not listed for the current type keep their earlier
        // value, zero at first.
        if (0 == cornerType) {
            cornerRadii[2] = borderRadius;
            cornerRadii[3] = borderRadius;
            cornerRadii[4] = borderRadius;
            cornerRadii[5] = borderRadius;
        } else if (2 == cornerType) {
            cornerRadii[2] = borderRadius;
            cornerRadii[3] = borderRadius;

        } else {
            cornerRadii[6] = borderRadius;
            cornerRadii[7] = borderRadius;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (null == getDrawable()) {
            return;
        }

        int w = getWidth();
        int h = getHeight();

        Bitmap bitmap = drawableToBitmap(getDrawable());
        if (bitmap == null) {
            return;
        }

        updateCornerRadii();
        clipRect.set(0, 0, w, h);

        int saveFlags = Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG;
        // The offscreen layer means SRC_IN composites only against the rounded rectangle, not
        // against what the parent has already drawn.
        int layerId = canvas.saveLayer(0, 0, w, h, null, saveFlags);

        clipPath.reset();
        clipPath.addRoundRect(clipRect, cornerRadii, Path.Direction.CW);
        // After SRC_IN only the shape's coverage matters, not its light grey color.
        canvas.drawPath(clipPath, borderPaint);

        borderPaint.setXfermode(xfermode);

        bitmap = scaleBitmap(bitmap);

        int left = 0;
        int top = 0;

        // The bitmap is drawn at the layer's origin, so the cover-scaled image is anchored
        // top-left and the shape cuts off its overflow.
        canvas.drawBitmap(bitmap, left, top, borderPaint);
        // The xfermode is cleared so the next draw paints the rounded rectangle normally.
        borderPaint.setXfermode(null);

        // Restoring the layer composites the masked image onto the view's canvas.
        canvas.restoreToCount(layerId);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateImageMatrix();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // These keys must match those written in onSaveInstanceState; a state that is not a
            // Bundle goes to ImageView unchanged.
            super.onRestoreInstanceState(bundle.getParcelable("state_instance"));
            borderRadius = bundle.getInt("state_border_radius");
            cornerType = bundle.getInt("type");
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * 使View暂停时，保持状态参数
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("state_instance", super.onSaveInstanceState());
        bundle.putInt("state_border_radius", borderRadius);
        bundle.putInt("type", cornerType);

        return bundle;
    }

    /**
     * 当View的尺寸发生变化时，调整Bitmap的缩放比例
     * @param w 宽
     * @param h 高
     * @param oldw 前一宽
     * @param oldh 前一高
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change alters the cover scale, so the matrix is rebuilt.
        updateImageMatrix();
    }

    public void setBorderRadius(int borderRadius) {
        if (this.borderRadius != borderRadius) {
            this.borderRadius = borderRadius;
            // The view redraws only when the radius actually changes.
            invalidate();
        }
    }

    public void setCornerType(int type) {
        // There is no invalidate here, so the new type appears at the next draw.
        this.cornerType = type;
    }
}
