/*
 * Base for gallery adapters that load each page's image by URL through Universal Image Loader with
 * fade options and toggle the holder's progress bar around the load. Subclasses may override the
 * showLoading and onImageLoaded hooks. onBitmapLoaded from ImageAdapter runs once the bitmap is
 * set.
 */
package com.belvalin.photo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.simple.imagebrowser.adapter.ImageAdapter;

import java.util.List;

public abstract class BaseImageAdapter extends ImageAdapter {
	public BaseImageAdapter(Context context, List items) {
		super(context, items);
	}

	/**
	 * Empty hook, called when loading starts and before the progress bar is shown.
	 */
	protected void showLoading(final ImageHolder holder) {
		
	}

	/**
	 * On success the order is: onImageLoaded hook, set the bitmap, onBitmapLoaded, hide progress.
	 * Failure and cancellation only hide the progress bar and leave imageView as it was.
	 */
	protected void loadImage(final ImageHolder holder, int position, String url) {
		DisplayImageOptions options = ImageOptions.nextFadeOptions();
		ImageLoader.getInstance().displayImage(url, holder.imageView, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						showLoading(holder);
						holder.progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
						holder.progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						holder.progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap loadedImage) {
						onImageLoaded(holder, loadedImage);
						holder.imageView.setImageBitmap(loadedImage);
						onBitmapLoaded(loadedImage);
						holder.progressBar.setVisibility(View.GONE);
					}

				});
	}

	/**
	 * Empty hook that receives the bitmap before it is set on the holder's image view.
	 */
	protected void onImageLoaded(ImageHolder holder, Bitmap loadedImage) {

	}
}
