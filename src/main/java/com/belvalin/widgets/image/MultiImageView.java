/*
 * Draws up to imageCount images side by side in a single View, each clipped to its own slot, plus
 * a count badge when there are more items than slots. setImageItems records each slot's thumbnail
 * URL and either takes a bitmap from NewsItemHolder's cache or starts an asynchronous load. Each
 * arriving bitmap goes through setLoadedBitmap, which stores it with a cover scale and
 * invalidates. onDraw fetches each slot's bitmap, falls back to a shared placeholder, builds a
 * scale matrix and paints the slot rectangle with a clamped BitmapShader. Subclasses change the
 * layout by overriding the compute, draw and transform hooks.
 */
package com.belvalin.widgets.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.belvalin.AppAttrs;
import com.belvalin.ui.newslist.holder.NewsItemHolder;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ImageItem;
import com.belvalin.config.AppConfig;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.utils.CollectionUtils;
import com.belvalin.utils.DeviceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MultiImageView extends View {

    public MultiImageView(Context context) {
        this(context, null);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Load styled attributes.
        final TypedArray a = context.getTheme()
                .obtainStyledAttributes(attrs, AppAttrs.StyleableIds.MultiImageView, defStyle, 0);
        // Attribute index 0 gives the slot count, which defaults to 3 when unset.
        imageCount = a.getInt(0, 3);
        a.recycle();

        // Load the shared placeholder bitmaps and set up the count badge paint
        loadDefaultBitmaps(context);
        countTextSize = DeviceUtils.dpToPx(getContext(), 9);
        countPaint.setTextSize(countTextSize);

        badgeInset = DeviceUtils.dpToPx(getContext(), 20);
        badgeRadius = DeviceUtils.dpToPx(getContext(), 12);

        badgeColor = getResources().getColor(R.color.a5);
        countTextColor = getResources().getColor(R.color.au);
    }

    public static void loadDefaultBitmaps(Context context) {
        // Placeholders live in a static array shared by every instance and are decoded only while
        // it is empty; recycleDefaultBitmaps empties it, so the next call decodes them again. Keys
        // 0, 1 and 2 each hold one placeholder.
        if (defaultBitmaps.size() == 0) {
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            for(int i = 0;i<=2;i++){
                int resId;
                Bitmap bm;
                switch (i){
                    case 1:
                        resId = R.drawable.t;
                        break;
                    case 2:
                        resId = R.drawable.u;
                        break;
                    default:
                        resId = R.drawable.s;
                }

                bm = BitmapFactory.decodeResource(context.getResources(), resId, decodeOptions);
                defaultBitmaps.put(i, bm);
            }
        }
    }

    /**
     * If must have multiple image count and items, draw a count badge on canvas.
     * @param canvas
     */
    private void drawCountBadge(Canvas canvas) {
        // The badge appears only in the three-slot style and only when there are more items than
        // slots; five items give the text "5P".
        if (imageCount == 3 && CollectionUtils.isNotEmpty(imageItems) && imageItems.size() > 3) {
            countPaint.setColor(badgeColor);
            int badgeMargin = DeviceUtils.dpToPx(getContext(), 5);
            int radiusCenterX = getRadiusCenterX();
            int radiusCenterY = getHeight() - badgeRadius - badgeMargin;
            canvas.drawCircle(radiusCenterX, radiusCenterY, badgeRadius, countPaint);

            countPaint.setColor(countTextColor);
            String countText = imageItems.size() + countSuffix;
            // The text is centred on the circle horizontally by half its measured width, and
            // approximately vertically by half the text size.
            float x = radiusCenterX - countPaint.measureText(countText) / 2f + 0.5f;
            float y = radiusCenterY + countTextSize / 2 - 0.5f;
            canvas.drawText(countText, x, y, countPaint);
        }
    }

    public static void recycleDefaultBitmaps() {
        try {
            // get(i) by key works here because the keys run from 0 to size minus 1.
            for (int i = 0; i < defaultBitmaps.size(); i++) {
                Bitmap bitmap = (Bitmap) defaultBitmaps.get(i);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            defaultBitmaps.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadImageAt(final int index, String url) {
        // When the push manager reports mobile and the config asks for large images, no load
        // starts; the slot shows a bitmap NewsItemHolder already caches, or else its placeholder.
        if (canLoadNetworkImage()) {
            Bitmap bitmap = NewsItemHolder.getCachedBitmap(url);
            if (null == bitmap) {
                bitmap = getDefaultBitmap(index);
            }
            setLoadedBitmap(index, bitmap);
        } else {
            // The request size is created on the first asynchronous load and reused for every
            // later load in this view.
            if (placeholderSize == null) {
                placeholderSize = createPlaceholderSize();
            }
            ImageLoader.getInstance().loadImage(url, placeholderSize, ImageOptions.getDefaultOptions(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The result is dropped if this slot has since been given another URL, or if
                    // the condition above now holds, so a late load cannot replace a newer image.
                    if (isSameUrl(index, imageUri) && !canLoadNetworkImage()) {
                        setLoadedBitmap(index, loadedImage);
                    }
                }
            });
        }
    }

    protected static boolean isDefaultBitmap(Bitmap bitmap) {
        boolean isDefault = false;
        for (int i = 0, size = defaultBitmaps.size(); i < size; i++) {
            // Bitmaps are compared by identity, so only the shared placeholder objects count as
            // defaults.
            if (bitmap == defaultBitmaps.valueAt(i)) {
                isDefault = true;
                break;
            }
        }
        return isDefault;
    }

    private Bitmap getDefaultBitmap(int i) {
        return (Bitmap) defaultBitmaps.get(i);
    }

    ImageSize placeholderSize;

    /**
     * One options object serves every decode in this class; loadDefaultBitmaps sets RGB_565 on it.
     */
    private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    /**
     * A single matrix is reused for every slot, and applyScale resets it before each slot is
     * drawn.
     */
    protected final Matrix imageMatrix = new Matrix();
    protected float defaultScale = 1.f;
    protected static SparseArray defaultBitmaps = new SparseArray();

    protected int itemWidth;
    protected int imageCount;

    protected BitmapShader tileShader;
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float offsetX;
    private float offsetY;

    protected List imageItems;
    protected List imageUrls = new ArrayList();
    /**
     * Per-slot scale for loaded bitmaps, keyed by slot index and filled by setLoadedBitmap.
     */
    protected SparseArray imageScales = new SparseArray();
    /**
     * Gap between slots, in raw pixels.
     */
    protected int spacing = 8;

    protected SparseArray loadedBitmaps = new SparseArray();

    private Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int countTextSize;
    protected int countTextColor;
    protected int badgeInset;
    protected int badgeRadius;
    protected int badgeColor;
    private String countSuffix = "P";

    private boolean canLoadNetworkImage() {
        return BelvaLinApp.getInstance().getPushManager().isMobile() && AppConfig.getInstance().isImageSizeLarge();
    }

    protected float computeImageScale(int i, Bitmap bitmap) {
        float scale;
        if (bitmap == null) {
            scale = 1.f;
        }
        else {
            // This also stores the slot width used for drawing; 316 px of content, 3 slots and
            // spacing 8 give an itemWidth of 100.
            itemWidth = computeItemWidth(getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
            int h, w = itemWidth;
            h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            int bw = bitmap.getWidth();
            int bh = bitmap.getHeight();
            // Cover scale: a 100x200 bitmap in a 100x150 slot gives 15000, which is not greater
            // than 20000, so the width is matched at scale 1 and the height overflows to 200.
            boolean widthIsLessThanHeight = (bw * h) > (bh * w);
            if (widthIsLessThanHeight) {
                scale = (float)h / bh;
            } else {
                scale = (float)w / bw ;
            }
        }
        return scale;
    }

    protected float computeFitScale(Bitmap bitmap) {
        float scale = 1.5f;
        // A null bitmap keeps scale 1.5 and leaves the offsets unchanged.
        if (bitmap == null) {

        } else {
            int w, h;
            w = computeItemWidth(getWidth() - getPaddingLeft() - getPaddingRight());
            h = getHeight() - getPaddingTop() - getPaddingBottom();
            int bw = bitmap.getWidth();
            int bh = bitmap.getHeight();
            itemWidth = w;
            float s;
            // A placeholder smaller than the slot is enlarged 1.5 times, and a larger one shrinks
            // to fit inside; either way the offsets centre it, and they become negative when the
            // result exceeds the slot.
            if (bw <= w && bh <= h) {
                s = 1.5f;
            } else {
                s = Math.min((float)w / bw, (float)h / bh);
            }
            scale = s;
            offsetX = Math.round((w - bw * s) * 0.5f);
            offsetY = Math.round((h - bh * s) * 0.5f);
        }
        return scale;
    }

    protected float computeItemScale(Bitmap bitmap, int i) {
        float scale;
        if (isDefaultBitmap(bitmap)) {
            scale = defaultScale;
        } else {
            Float itemScale = (Float) imageScales.get(i);
            if (itemScale != null) {
                scale = itemScale;
            } else {
                // A loaded slot with no stored scale also uses 1.5.
                scale = 1.5f;
            }
        }

        // A zero or negative stored scale, such as one computed while the measured size was still
        // zero, falls back to 1.5 as well.
        if (scale <= 0) {
            scale = 1.5f;
        }
        return scale;
    }

    protected int computeItemWidth(int maxWidth) {
        // Slots share the content width left after the gaps between them; (316 - 2 * 8) / 3 = 100.
        return (int) ((maxWidth - ((imageCount - 1) * spacing)) / imageCount);
    }

    protected ImageSize createPlaceholderSize() {
        return new ImageSize(itemWidth, getMeasuredHeight());
    }

    protected void drawImageItem(Canvas canvas, int index) {
        canvas.save();
        // Slot i starts i slot widths plus gaps to the right; the shader's local matrix moves with
        // the canvas, so each image begins at its slot's left edge.
        int dx = (int) (index * (itemWidth + spacing));
        canvas.translate(dx, 0);
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), itemWidth, getMeasuredHeight(), paint);
        canvas.restore();
    }

    public void setImageItems(List items) {
        if (CollectionUtils.isNullOrEmpty(items)) {
            return;
        }
        imageItems = items;

        // Old URLs, bitmaps and scales are cleared so the slots show placeholders until the new
        // loads arrive; a null or empty list returns earlier and keeps the previous images.
        imageUrls.clear();
        loadedBitmaps.clear();
        imageScales.clear();
        // Only the first imageCount items are loaded, and the rest count only toward the badge.
        for (int i = 0, len = Math.min(imageCount, imageItems.size()); i < len; i++) {
            String url;

            ImageItem imgItem = (ImageItem) imageItems.get(i);
            ImageItem targetItem = imgItem.thumbnail;
            url = targetItem.url;

            imageUrls.add(i, url);
            loadImageAt(i, url);
        }
    }

    protected boolean isSameUrl(int index, String url) {
        // An empty URL list or an index past its end reports no match.
        if (CollectionUtils.isNullOrEmpty(imageUrls) || index >= imageUrls.size()) {
            return false;
        } else {
            return imageUrls.get(index).equals(url);
        }
    }

    protected Bitmap getLoadedBitmap(int index) {
        Bitmap bitmap = null;
        // loadedBitmaps may be filled out of order by async loads, so entries are looked up by key;
        // missing entries fall back to the placeholder.
        if (index >= 0) {
            bitmap = (Bitmap) loadedBitmaps.get(index);
        }
        return null == bitmap ? getDefaultBitmap(index) : bitmap;
    }

    protected void applyImageTransform(Bitmap bitmap, int i) {
        applyScale(bitmap, i);
        if (isDefaultBitmap(bitmap)) {
            // Only placeholders are offset; loaded images start at the slot's top-left corner.
            imageMatrix.postTranslate(Math.round(offsetX), Math.round(offsetY));
        }
    }

    protected void setLoadedBitmap(int index, Bitmap bitmap) {
        loadedBitmaps.put(index, bitmap);
        imageScales.put(index, computeImageScale(index, bitmap));
        // Invalidation makes onDraw repaint every slot, including the new one.
        invalidate();
    }

    protected void applyScale(Bitmap bitmap, int index) {
        imageMatrix.reset();
        float scale = computeItemScale(bitmap, index);
        imageMatrix.setScale(scale, scale);
    }

    public int getImageStyle() {
        return imageCount;
    }

    protected int getRadiusCenterX() {
        // The badge centre sits one radius plus one inset from the right edge.
        return  getWidth() - badgeRadius - badgeInset;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < imageCount; i++) {
            Bitmap bitmap = getLoadedBitmap(i);
            // A slot with neither a loaded bitmap nor a placeholder, such as after
            // recycleDefaultBitmaps, decodes a placeholder resource again on every draw.
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.t, decodeOptions);
            }

            applyImageTransform(bitmap, i);

            // CLAMP extends the edge pixels wherever the scaled image is smaller than the slot.
            tileShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            tileShader.setLocalMatrix(imageMatrix);
            paint.setShader(tileShader);
            drawImageItem(canvas, i);
            // The shader is detached so the paint holds no bitmap between slots.
            paint.setShader(null);
            tileShader = null;
        }
        drawCountBadge(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The placeholder fit depends on the current view size, so it is recomputed on each
        // layout; this needs placeholder 0 to be loaded.
        defaultScale = computeFitScale((Bitmap) defaultBitmaps.valueAt(0));
    }
}
