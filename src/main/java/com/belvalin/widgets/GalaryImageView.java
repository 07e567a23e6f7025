/*
 * Draws a gallery layout on top of MultiImageView's loading and drawing loop: image 0 fills a
 * large left cell two item widths wide and the full height, and later images stack in a right-hand
 * column, each half the height less the spacing. Loaded bitmaps are scaled to cover their cell,
 * while onLayout precomputes scales and centring offsets for the shared default bitmaps, and
 * applyMatrix adds those offsets only when a default is drawn.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class GalaryImageView extends MultiImageView {

    float secondScale = 1;
    private float offsetX;
    private float offsetY;
    private float centerX;
    private float centerY;

    public GalaryImageView(Context context) {
        super(context);
    }

    public GalaryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalaryImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int getColumnWidth(int pos) {
        return pos == 0 ? itemSize * 2 : itemSize;
    }

    private int getColumnHeight(int pos) {
        return pos == 0 ? getMeasuredHeight() : (getMeasuredHeight() - spacing) / 2;
    }

    private float getDefaultScale(int pos) {
        return pos == 0 ? scale : secondScale;
    }

    private float getFallbackScale(int pos) {
        return pos == 0 ? 2.0f : 1.5f;
    }

    @Override
    protected float computeScale(int pos, Bitmap bitmap) {
        if (bitmap == null) {
            return getFallbackScale(pos);
        }
        itemSize = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()
                - spacing * 2) / imageCount;
        final int targetWidth = getColumnWidth(pos);
        final int targetHeight = getColumnHeight(pos);
        final int sourceWidth = bitmap.getWidth();
        final int sourceHeight = bitmap.getHeight();
        // Cross-multiplying compares aspect ratios without division: a 400 x 200 bitmap in a 194 x
        // 200 cell gives 80000 > 38800, so the height ratio 1.0 is used and the wider image
        // overflows sideways, covering the cell.
        return (sourceWidth * targetHeight) > (sourceHeight * targetWidth) ?
                (float) targetHeight / sourceHeight : (float) targetWidth / sourceWidth;
    }

    @Override
    protected float getScale(Bitmap bitmap, int pos) {
        // Default bitmaps use the layout-time scales, with position 2 sharing secondScale; loaded
        // bitmaps use the value putBitmap stored, and any value of zero or less falls back to 2.0
        // for the first cell and 1.5 for the others.
        float result = isDefaultBitmap(bitmap) ? getDefaultScale(pos) : (Float) scales.get(pos);
        return result <= 0 ? getFallbackScale(pos) : result;
    }

    @Override
    protected int calcItemWidth(int viewWidth) {
        return (viewWidth - spacing) / imageCount;
    }

    @Override
    protected void drawImage(Canvas canvas, int pos) {
        canvas.save();
        final int width = getColumnWidth(pos);
        final int height = getColumnHeight(pos);

        int startX = 0;
        int startY = 0;
        if (pos == 0) {
            startX = 0;
            startY = 0;
        } else {
            // With width 308, no padding, spacing 8 and three images, itemSize is (308 - 16) / 3 =
            // 97, and a measured height of 200 gives cells 96 high, so cell 1 starts at (202, 0)
            // and cell 2 at (202, 104).
            startX = itemSize * 2 + spacing;
            startY = (pos - 1) * (height + spacing);
        }
        canvas.translate(startX, startY);
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), width, height, paint);
        canvas.restore();
    }

    /*
     * Scale and offsets for the default bitmaps: the first cell is cropped to fill,
     * the second is fitted inside its cell.
     */
    protected float computeGalleryScale(int pos, Bitmap bitmap) {
        if (bitmap == null) {
            return getFallbackScale(pos);
        }
        float scale = 1 ;
        itemSize = (getWidth() - getPaddingLeft() - getPaddingRight()
                - spacing * 2) / imageCount;
        final int targetWidth = getColumnWidth(pos);
        final int targetHeight = getColumnHeight(pos);
        final int sourceWidth = bitmap.getWidth();
        final int sourceHeight = bitmap.getHeight();

        // Cover fit for the first default bitmap, centred on the overflowing axis: 400 x 200 in
        // 194 x 200 gives scale 1.0 and offsetX = round((194 - 400) * 0.5) = -103.
        if (pos == 0) {
            if ((sourceWidth * targetHeight) > (targetWidth * sourceHeight)) {
                scale = (float) targetHeight / sourceHeight;
                offsetX = Math.round((targetWidth - (sourceWidth * scale)) * 0.5f);
            } else {
                scale = (float) targetWidth / sourceWidth;
                offsetY = Math.round((targetHeight - (sourceHeight * scale)) * 0.5f);
            }
        }

        // The second default is only shrunk, never enlarged: a 50 x 40 bitmap in a 97 x 96 cell
        // keeps scale 1 and gets centre offsets round(23.5) = 24 and 28.
        if (pos == 1) {
            // set center fit style
            if (sourceWidth > targetWidth || sourceHeight > targetHeight) {
                scale = Math.min((float) targetWidth / sourceWidth,
                        (float) targetHeight / sourceHeight);
            }
            centerX = Math.round((targetWidth - (sourceWidth * scale)) * 0.5f);
            centerY = Math.round((targetHeight - (sourceHeight * scale)) * 0.5f);

        }
        return scale;
    }

    @Override
    protected void applyMatrix(Bitmap bitmap, int pos) {
        setupMatrix(bitmap, pos);
        if (isDefaultBitmap(bitmap)) {
            switch (pos) {
                case 0:
                    matrix.postTranslate(offsetX,
                            offsetY);
                    break;
                // Position 2 reuses the centring offsets computed for position 1.
                case 1:
                case 2:
                    matrix.postTranslate(centerX, centerY);
                    break;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The base onLayout runs first and its fit scale is then replaced; both scales are read
        // from the shared default bitmaps at cache indices 0 and 1, not from loaded images.
        super.onLayout(changed, left, top, right, bottom);
        scale = computeGalleryScale(0, (Bitmap) cache.valueAt(0));
        secondScale = computeGalleryScale(1, (Bitmap) cache.valueAt(1));
    }
}
