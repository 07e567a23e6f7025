/*
 * Decodes images that the Universal Image Loader disk cache already holds and shows them in an
 * ImageView. loadImage tags the view with the URI and runs the lookup and decode on one background
 * thread, so requests are handled in order. deliverBitmap then switches to the main looper to set
 * the bitmap or the placeholder and to notify the listener.
 */
package com.belvalin.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.utils.BitmapDecoder;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Local image load utility.
 */
public final class LocalImageLoader {
    private Handler handler;
    private static LocalImageLoader instance = null;
    /**
     * Single thread: decodes run one at a time in submission order.
     */
    private ExecutorService executor;

    private LocalImageLoader() {
        handler = new Handler(Looper.getMainLooper());
        executor = Executors.newSingleThreadExecutor();
    }

    public static LocalImageLoader getInstance() {
        if (instance == null) {
            instance = new LocalImageLoader();
        }
        return instance;
    }

    private void deliverBitmap(final String uri, final ImageView imageView
            , final Bitmap bitmap, final ImageLoadingListener loadingListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The bitmap is shown only while the view's tag still equals this URI; a null
                // bitmap or a changed tag takes the placeholder and failure branch.
                if (bitmap != null && uri.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);

                    if (loadingListener != null) {
                        loadingListener.onLoadingComplete(uri, imageView, bitmap);
                    }
                } else {
                    imageView.setImageResource(ImageOptions.defaultPlaceholderRes());
                    if (loadingListener != null) {
                        loadingListener.onLoadingFailed(uri, imageView
                                , new FailReason(FailReason.FailType.IO_ERROR
                                , new FileNotFoundException("local image not found. in LocalImageLoader class ")));
                    }
                }
            }
        });
    }

    /**
     * Loads an image from the disk cache asynchronously, sized to the view.
     *
     * @param uri            Image URI
     * @param imageView      {@link ImageView} which should display image
     * @param loadingListener call back after a image loaded, will be called in ui thread
     */
    public void loadImage(final String uri, final ImageView imageView
            , final ImageLoadingListener loadingListener) {
        // Returns without any listener call for a null view or an empty URI.
        if (imageView == null || TextUtils.isEmpty(uri)) {
            return;
        }
        // The tag is set before the task is queued, so a later call for the same view replaces it
        // and earlier results fail the check in deliverBitmap.
        imageView.setTag(uri);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
                // With no disk cache or no cached file, the task ends silently and the listener is
                // never called.
                if (diskCache != null) {
                    File file = diskCache.get(uri);
                    if (file != null && file.exists()) {
                        try {
                            Bitmap bitmap = BitmapDecoder.decodeSampledBitmap(file.getAbsolutePath()
                                    , imageView.getWidth(), imageView.getHeight());
                            deliverBitmap(uri, imageView, bitmap, loadingListener);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            ImageLoader.getInstance().clearMemoryCache();
                        }
                    }
                }
            }
        });
    }
}
