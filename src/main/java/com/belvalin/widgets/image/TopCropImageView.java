package com.belvalin.widgets.image;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Scales the image to fill the view, anchored at the top left corner.
 */
public class TopCropImageView extends ImageView {

    public TopCropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    private void updateTopCropMatrix(){
        Matrix matrix = getImageMatrix();
        int availableW = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableH = getHeight() - getPaddingTop() - getPaddingBottom();
        float scale;
        // Without a drawable the matrix is left unchanged.
        if (getDrawable() != null) {
            int bw = getDrawable().getIntrinsicWidth();
            int bh = getDrawable().getIntrinsicHeight();
            // A 100x100 area and a 300x150 drawable give 30000 > 15000, so scale = 100/150 and the
            // 200 px width overflows.
            boolean widthIsLarger = bw * availableH > bh * availableW;
            if (widthIsLarger) {
                scale = (float) availableH / bh;
            } else {
                scale = (float) availableW / bw;
            }

            matrix.setScale(scale, scale);
            setImageMatrix(matrix);
        }
    }

    /**
     * 布局时调整Bitmap的缩放比例
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateTopCropMatrix();
    }
}
