/*
 * Caches promotion images as PNG files in an app-owned "prom_images" cache directory, named by a
 * hash of their URL. preloadWsImage fetches one fixed image and saves it on a new thread, and
 * getWsImageUri later returns a file Uri for it only once that file exists.
 */
package com.belvalin.mvp.ui.promotion.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.simple.imagebrowser.utils.ImageKeyHasher;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class PromotionImageCache {

    /**
     * The same URL always maps to the same file, so saving again replaces the earlier image.
     */
    public static File getCacheFile(String url) {
        File dir = StorageUtils.getOwnCacheDirectory(BelvaLinApp.getInstance(), "prom_images");
        return new File(dir + File.separator + ImageKeyHasher.hash(url) + ".png");
    }

    public static void preloadWsImage() {

        final String wsImageUrl = "http://cdn.example/p/images/ws.png";
        // Disk caching by the image loader is turned off here, since the bitmap is written to this
        // class's own cache file.
        ImageLoader.getInstance().loadImage(wsImageUrl, ImageOptions.getNoDiskCacheOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    // A failed load gives a null bitmap, so nothing is saved.
                    saveImageAsync(wsImageUrl, loadedImage);
                }
            }
        });
    }

    /**
     * Each call starts its own thread; an IOException is printed and swallowed, so the caller gets
     * no result.
     */
    public static void saveImageAsync(final String url, final Bitmap bitmap) {
        new Thread() {
            @Override
            public void run() {
                try {
                    saveImage(url, bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Returns null until a save has produced the file, so callers must handle a missing image.
     */
    public static Uri getWsImageUri() {
        File file = getCacheFile("http://cdn.example/p/images/ws.png");
        if (file != null && file.exists()) {
            return Uri.fromFile(file);
        }
        return null;
    }

    public static boolean saveImage(String url, Bitmap imgBmp) throws FileNotFoundException {
        File targetFile = getCacheFile(url);
        // An existing file over 100 bytes is deleted first, and the stream then creates or
        // truncates the file either way.
        if (targetFile.exists()) {
            if (targetFile.length() > 100) {
                targetFile.delete();
            }
        }
        // Writes through an 8 KB buffer; the stream is closed silently in finally even if compress
        // throws.
        BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(targetFile), 8 * 1024);
        try {
            return imgBmp.compress(Bitmap.CompressFormat.PNG, 70, os);
        } finally {
            IoUtils.closeSilently(os);
        }
    }
}
