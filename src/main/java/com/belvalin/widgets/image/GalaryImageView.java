/*
 * Lays out one large cell on the left and two stacked half-height cells on the right, reusing the
 * drawing loop inherited from MultiImageView and overriding how each slot is sized, scaled and
 * placed. Cell 0 is two item widths wide and the full measured height. Cells 1 and 2 are one item
 * width wide and split the height minus one spacing. During layout, computeFitScaleWithOffset
 * sizes the placeholder bitmaps and stores their centring offsets in fields, which
 * applyImageTransform reads whenever a slot still shows a placeholder.
 */
package com.belvalin.widgets.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.assist.ImageSize;

public class GalaryImageView extends MultiImageView {

    /**
     * Centring offsets for the slot 0 placeholder; only the axis that overflows is written, and
     * the other keeps its previous value, zero at first.
     */
    private float firstOffsetY;
    private float firstOffsetX;
    /**
     * Centring offsets for the slot 1 placeholder, which slot 2 also uses.
     */
    private float secondOffsetY;
    private float secondOffsetX;
    /**
     * Scale for placeholders in slots 1 and 2, set in onLayout; slot 0 uses the inherited
     * defaultScale.
     */
    float secondScale = 1.f;

    public GalaryImageView(Context context) {
        super(context);
    }

    public GalaryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalaryImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int getCellWidth(int i) {
        return 0 == i ? 2 * itemWidth : itemWidth;
    }

    private int getCellHeight(int i) {
        return 0 == i ? getMeasuredHeight() : (getMeasuredHeight() - spacing) / 2;
    }

    private float pickScale(int i) {
        return 0 == i ? defaultScale : secondScale;
    }

    private float getFallbackScale(int index) {
        return 0 == index ? 2 : 1.5f;
    }

    @Override
    protected float computeImageScale(int i, Bitmap bitmap) {
        float scale;
        if (bitmap == null) {
            scale = getFallbackScale(i);
        }
        else {
            // Here one item width is the content width minus two spacings, divided by imageCount;
            // 316 px of content, spacing 8 and 3 images give 100, so cell 0 is 200 wide.
            itemWidth = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - spacing * 2) / imageCount;
            int h, w = getCellWidth(i);
            h = getCellHeight(i);
            int bw = bitmap.getWidth();
            int bh = bitmap.getHeight();
            // Cover scale: when the bitmap is relatively wider than the cell, its height is
            // matched and its width overflows. A 400x100 bitmap in a 200x100 cell gives 40000 >
            // 20000, so scale is 100/100 = 1.
            boolean widthIsLessThanHeight = (bw * h) > (bh * w);
            if (widthIsLessThanHeight) {
                scale = (float)h / bh;
            } else {
                scale = (float)w / bw ;
            }
        }
        return scale;
    }

    @Override
    protected float computeItemScale(Bitmap bitmap, int i) {
        float scale;
        if (isDefaultBitmap(bitmap)) {
            scale = pickScale(i);
        } else {
            // Loaded slots read the scale that setLoadedBitmap stored for that index.
            scale = (Float) imageScales.get(i);
        }
        if (scale <= 0) {
            scale = getFallbackScale(i);
        }
        return scale;
    }

    @Override
    protected int computeItemWidth(int maxWidth) {
        return (int) ((maxWidth - spacing) / imageCount);
    }

    @Override
    protected ImageSize createPlaceholderSize() {
        // Images are requested at the size of the large cell, and that one size serves every slot.
        return new ImageSize(itemWidth * 2, getMeasuredHeight());
    }
    @Override
    protected void drawImageItem(Canvas canvas, int index) {
        canvas.save();
        int dx = 0, dy = 0;
        int w, h;
        w = getCellWidth(index);
        h = getCellHeight(index);

        // Cells 1 and 2 sit right of cell 0, one above the other; with itemWidth 100, spacing 8
        // and height 208, h is 100 and cell 2 starts at dx 208, dy 108.
        if (0 != index) {
            dx = spacing + 2 * itemWidth;
            dy = (index - 1) * (h + spacing);
            w += spacing + 2;
        }
        canvas.translate(dx, dy);
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), w, h, paint);
        canvas.restore();
    }

    protected float computeFitScaleWithOffset(int i, Bitmap bitmap) {
        float scale = 1;
        if (bitmap == null) {
            scale = getFallbackScale(i);
        } else {
            itemWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - spacing * 2) / imageCount;
            scale = 1;
            int h, w;
            w = getCellWidth(i);
            h = getCellHeight(i);

            int bw = bitmap.getWidth();
            int bh = bitmap.getHeight();
            float s;
            boolean widthIsLessThanHeight = (bw * h) > (w * bh);
            // Slot 0 covers its cell, and a negative offset centres the overflowing axis; a
            // 400x100 placeholder at scale 1 in a 200x100 cell gets firstOffsetX = -100.
            if (0 == i) {
                if (widthIsLessThanHeight) {
                    s = (float)h / bh;
                } else {
                    s = (float)w / bw ;
                }
                scale = s;
                if (widthIsLessThanHeight) {
                    firstOffsetX = Math.round((w - bw * s) * 0.5f);
                } else {
                    firstOffsetY = Math.round((h - bh * s) * 0.5f);
                }
            }
            // Slot 1 fits inside its cell and is centred on both axes; a bitmap that already fits
            // keeps scale 1 rather than being enlarged.
            if (1 == i) {
                if (bw <= w && bh <= h) {
                    s = 1;
                } else {
                    s = Math.min((float)w / bw, (float)h / bh);
                }
                scale = s;
                secondOffsetX = Math.round((w - bw * s) * 0.5f);
                secondOffsetY = Math.round((h - bh * s) * 0.5f);
            }
        }
        return scale;
    }


    @Override
    protected void applyImageTransform(Bitmap bitmap, int i) {
        applyScale(bitmap, i);
        if (isDefaultBitmap(bitmap)) {
            switch (i) {
                case 0:
                    imageMatrix.postTranslate(firstOffsetX, firstOffsetY);
                    break;
                case 1:
                // Slot 2 reuses the offsets computed from the slot 1 placeholder.
                case 2:
                    imageMatrix.postTranslate(secondOffsetX, secondOffsetY);
                    break;
            }
        }
    }

    @Override
    protected int getRadiusCenterX() {
        // The badge centre sits half an inset nearer the right edge than in the base class.
        return getWidth() - badgeRadius - badgeInset / 2;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after super.onLayout so this replaces the defaultScale the base class just
        // computed; it reads placeholders 0 and 1, which loadDefaultBitmaps must already have
        // filled.
        defaultScale = computeFitScaleWithOffset(0, (Bitmap) defaultBitmaps.valueAt(0));
        secondScale = computeFitScaleWithOffset(1, (Bitmap) defaultBitmaps.valueAt(1));
    }
}
