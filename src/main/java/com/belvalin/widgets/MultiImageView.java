/*
 * Draws up to imageCount images side by side in equal-width cells separated by spacing, each
 * painted through a BitmapShader whose matrix scales the bitmap. setImages records each URL and
 * fills each position with a memory-cached bitmap or a default placeholder, or starts a load
 * through ImageLoader with an ImageLoadCallback; putBitmap stores a bitmap with its cover scale
 * and requests a redraw. Three placeholders are decoded once into a static cache shared by all
 * instances and fitted and centred by computeFitScale, and onLayout recomputes every scale once
 * real sizes are known.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.belvalin.AppAttrs;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ImageItem;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.config.AppConfig;
import com.belvalin.utils.CollectionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiImageView extends View {
	/**
	 * Shared by every instance and filled once, at keys 0 to 2; a position without a loaded bitmap
	 * draws the entry at its own index.
	 */
	protected static SparseArray cache = new SparseArray();
	private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	protected final Matrix matrix = new Matrix();
	protected int imageCount;
	protected float scale = 1.0F;
	protected BitmapShader shader;
	protected Paint paint = new Paint(1);
	protected List imageItems;
	protected List urls = new ArrayList();
	protected Map scales = new HashMap();
	protected int spacing = 8;
	protected int itemSize;
	private float offsetX;
	private float offsetY;
	protected SparseArray bitmaps = new SparseArray();

	public MultiImageView(Context context) {
		this(context, null);
	}

	public MultiImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				AppAttrs.StyleableIds.MultiImageView, defStyle, 0);
		// Index 0 of the styleable gives the cell count, and 3 is used when the attribute is
		// unset.
		this.imageCount = a.getInt(0, 3);
		a.recycle();

		loadDefaultBitmaps();
	}

	private void loadDefaultBitmaps() {
		if (cache.size() == 0) {
			this.decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			for (int i = 0;; i++) {
				if (i >= 3)
					break;
				int resId = R.drawable.g;
				switch (i) {
				case 1:
					resId = R.drawable.h;
					break;
				case 2:
					resId = R.drawable.i;
					break;
				}
				Bitmap b = BitmapFactory.decodeResource(getResources(), resId,
						decodeOptions);
				cache.put(i, b);
			}
		}
	}

	private void loadImage(final int pos, String url) {
		// When both checks pass, only the image loader's memory cache is consulted and a miss
		// shows the placeholder without any network load; otherwise the image is requested through
		// ImageLoader.
		if (isCacheEnabled()) {
			List temps = MemoryCacheUtils.findCachedBitmapsForImageUri(url,
					ImageLoader.getInstance().getMemoryCache());
			if (CollectionUtils.isNotEmpty(temps)) {
				Bitmap bitmap = (Bitmap) temps.get(0);
				putBitmap(pos, bitmap);
			} else {
				putBitmap(pos, getDefaultBitmap(pos));
			}
		} else {
			ImageLoader.getInstance().loadImage(url,
					ImageOptions.getDefaultOptions(),
					new ImageLoadCallback(this,
							pos));
		}
	}

	final boolean isCacheEnabled() {
		return (BelvaLinApp.getInstance().getPushManager().isMobile())
				&& (AppConfig.getInstance().isImageSizeLarge());
	}

	protected static boolean isDefaultBitmap(Bitmap bitmap) {
		boolean result = false;
		int COUNT = cache.size();
		for (int i = 0; i < COUNT; i++) {
			if (bitmap == cache.valueAt(i)) {
				result = true;
				break;
			}
		}
		return result;
	}

	private Bitmap getDefaultBitmap(int pos) {
		return (Bitmap) cache.valueAt(pos);
	}

	/**
	 * Cover scale for a loaded bitmap: with width 316, no padding, spacing 8 and three cells,
	 * itemSize is 100, and in a 100 x 100 cell a 300 x 150 bitmap gives 30000 > 15000, so the
	 * scale is 100 / 150 ≈ 0.67 and the 200-wide result is clipped to the cell.
	 */
	protected float computeScale(int pos, Bitmap hit) {
		if (hit == null) {
			return 1.0F;
		}
		this.itemSize = calcItemWidth(getMeasuredWidth() - getPaddingLeft()
				- getPaddingRight());
		final int targetWidth = this.itemSize;
		final int targetHeight = getMeasuredHeight() - getPaddingTop()
				- getPaddingBottom();

		final int sourceWidth = hit.getWidth();
		final int sourceHeight = hit.getHeight();

		return (sourceWidth * targetHeight) > (sourceHeight * targetWidth) ? (float) targetHeight
				/ sourceHeight : (float) targetWidth / sourceWidth;

	}

	protected float computeFitScale(Bitmap localBitmap) {
		// Starts at 1.5, so a placeholder that already fits is enlarged by half and only a larger
		// one is shrunk to fit; a 60 x 40 bitmap in a 100 x 100 cell keeps 1.5 and gets offsets 5
		// and 20.
		float scale = 1.5f;
		if (localBitmap == null) {
			return scale;
		}
		int targetWidth = calcItemWidth(getWidth() - getPaddingLeft()
				- getPaddingRight());
		final int targetHeight = getHeight() - getPaddingTop()
				- getPaddingBottom();
		final int sourceWidth = localBitmap.getWidth();
		final int sourceHeight = localBitmap.getHeight();
		this.itemSize = targetWidth;
		if (sourceWidth > targetWidth || sourceHeight > targetHeight) {
			scale = Math.min((float) targetWidth / sourceWidth,
					(float) targetHeight / sourceHeight);
		}
		offsetX = Math.round((targetWidth - (sourceWidth * scale)) * 0.5f);
		offsetY = Math.round((targetHeight - (sourceHeight * scale)) * 0.5f);
		return scale;
	}

	protected float getScale(Bitmap bitmap, int pos) {
		float result = isDefaultBitmap(bitmap) ? scale : (Float) scales.get(pos);
		return result <= 0 ? 1.5f : result;
	}

	protected int calcItemWidth(int viewWidth) {
		// Each of the n cells gets an equal share of what is left after n - 1 gaps, and integer
		// division drops any remainder.
		return (viewWidth - (imageCount - 1) * spacing) / imageCount;
	}

	protected void drawImage(Canvas canvas, int pos) {
		canvas.save();
		// The shader is placed in the canvas's current coordinates, so this translate also moves
		// the scaled bitmap into the cell.
		canvas.translate((itemSize + spacing) * pos, 0);
		canvas.drawRect(getPaddingLeft(), getPaddingTop(), itemSize,
				getMeasuredHeight(), this.paint);
		canvas.restore();
	}

	public void setImages(List imageItems) {
		// A null or empty list leaves the previous images in place; otherwise all per-position
		// state is cleared and at most imageCount thumbnails are used.
		if (CollectionUtils.isNullOrEmpty(imageItems)) {
			return;
		}
		this.imageItems = imageItems;
		urls.clear();
		this.bitmaps.clear();
		this.scales.clear();
		final int COUNT = Math.min(imageCount, imageItems.size());
		for (int i = 0; i < COUNT; i++) {
			ImageItem image = ((ImageItem) this.imageItems.get(i)).thumbnail;
			String url = image.url;
			urls.add(i, url);
			if (TextUtils.isEmpty(image.url)) {
				putBitmap(i, getDefaultBitmap(i));
			} else {
				loadImage(i, url);
			}
		}
	}

	protected boolean isSameImage(int pos, String newUrl) {
		final boolean NOT_SAME = CollectionUtils.isNullOrEmpty(urls)
				|| pos >= urls.size();

		if (NOT_SAME)
			return false;

		return ((String) urls.get(pos)).equals(newUrl);
	}

	protected Bitmap getBitmap(int pos) {
		Bitmap result = null;
		if (pos >= 0) {
			result = (Bitmap) bitmaps.get(pos);
		}
		// An unfilled position, such as one still loading, draws its placeholder.
		return result == null ? getDefaultBitmap(pos) : result;
	}

	protected void applyMatrix(Bitmap dummy, int pos) {
		setupMatrix(dummy, pos);
		if (isDefaultBitmap(dummy)) {
			matrix.postTranslate(Math.round(offsetX), Math.round(offsetY));
		}
	}

	protected void putBitmap(int pos, Bitmap bitmap) {
		bitmaps.put(pos, bitmap);
		// Before layout the measured size is 0, which yields a scale of 0 or less that getScale
		// replaces with 1.5; onLayout later recomputes the real value.
		this.scales.put(pos, computeScale(pos, bitmap));
		invalidate();
	}

	protected void setupMatrix(Bitmap dummy, int pos) {
		matrix.reset();
		float scale = getScale(dummy, pos);
		matrix.setScale(scale, scale);
	}

	public int getImageCount() {
		return this.imageCount;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int pos = 0; pos < imageCount; pos++) {
			Bitmap bitmap = getBitmap(pos);
			applyMatrix(bitmap, pos);
			// A new shader is built for each position because each cell draws a different bitmap
			// through the one shared paint.
			shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP);
			shader.setLocalMatrix(matrix);
			paint.setShader(shader);
			drawImage(canvas, pos);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The placeholder scale and offsets come from the laid-out size and placeholder 0, and
		// each stored bitmap's cover scale is redone for the new size.
		scale = computeFitScale((Bitmap) cache.valueAt(0));
		for (int i = 0; i < bitmaps.size(); i++) {
			int key = bitmaps.keyAt(i);
			scales.put(key, computeScale(key, (Bitmap) bitmaps.valueAt(i)));
		}
	}
}
