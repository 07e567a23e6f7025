/*
 * Supplies DisplayImageOptions for the image loader. Most getters build one shared instance on
 * first call, store it in a static field and return it afterwards. Those instances come from
 * newBuilder, which turns on memory and disk caching and RGB_565 decoding, and each adds its own
 * placeholder drawable. fadeInOptions, cachedOptions and cachedOptionsAlt instead build a new
 * object on every call from a plain Builder, without the newBuilder settings. nextFadeOptions
 * rotates among three fade-in variants using a shared static counter.
 */
package com.belvalin.mvp.ui.main.newslist.utils;

import android.graphics.Bitmap;

import com.belvalin.lite.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ImageOptions {
    public static DisplayImageOptions noDiskCacheOptions;
    private static DisplayImageOptions placeholderOptions;
    private static DisplayImageOptions fadeInOptions0;
    private static DisplayImageOptions fadeInOptions1;
    private static DisplayImageOptions fadeInOptions2;
    private static DisplayImageOptions thumbnailOptions;
    private static DisplayImageOptions avatarOptions;
    private static DisplayImageOptions defaultOptions;
    /**
     * Shared across all callers of nextFadeOptions, so interleaved callers each take the next
     * variant in turn.
     */
    private static int rotationIndex = 0;

    /**
     * This is the same drawable fadeInOptions0 uses for loading and failure.
     */
    public static int defaultPlaceholderRes() {
        return R.drawable.s;
    }

    public static DisplayImageOptions getPlaceholderOptions() {
        if (placeholderOptions == null)
            placeholderOptions = newBuilder()
                    .showImageOnLoading(R.drawable.kd)
                    .showImageForEmptyUri(R.drawable.kd)
                    .showImageOnFail(R.drawable.kd)
                    .build();
        return placeholderOptions;
    }

    // cycles through three placeholder variants on successive calls
    public static DisplayImageOptions nextFadeOptions() {
        // All three variants are built together the first time, so checking fadeInOptions0 alone
        // is enough.
        if (fadeInOptions0 == null) {
            fadeInOptions0 = newBuilder()
                    .showImageOnLoading(R.drawable.s)
                    .showImageOnFail(R.drawable.s)
                    .displayer(new FadeInBitmapDisplayer(500))
                    .build();
            fadeInOptions1 = newBuilder()
                    .showImageOnLoading(R.drawable.t)
                    .showImageOnFail(R.drawable.t)
                    .displayer(new FadeInBitmapDisplayer(500))
                    .build();
            fadeInOptions2 = newBuilder()
                    .showImageOnLoading(R.drawable.u)
                    .showImageOnFail(R.drawable.u)
                    .displayer(new FadeInBitmapDisplayer(500))
                    .build();
        }
        // Resetting before the increment keeps the counter from overflowing to a negative value,
        // which would give a negative remainder.
        if (rotationIndex == Integer.MAX_VALUE)
            rotationIndex = 0;
        // Example: with rotationIndex at 4, currIndex is 1, fadeInOptions1 is returned, and the
        // counter becomes 5.
        int currIndex = rotationIndex % 3;
        rotationIndex++;
        if (currIndex == 0) return fadeInOptions0;
        else if (currIndex == 1) return fadeInOptions1;
        else return fadeInOptions2;
    }

    /**
     * A new object is built on each call, with a plain Builder instead of newBuilder, and a 500 ms
     * fade.
     */
    public static DisplayImageOptions fadeInOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ep)
                .showImageOnFail(R.drawable.ep)
                .displayer(new FadeInBitmapDisplayer(500))
                .build();
    }

    /**
     * Memory and disk caching are set explicitly, since this does not go through newBuilder.
     */
    public static DisplayImageOptions cachedOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.f8)
                .showImageOnFail(R.drawable.f8)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();
    }

    /**
     * This matches cachedOptions except for its placeholder drawable.
     */
    public static DisplayImageOptions cachedOptionsAlt() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.f_)
                .showImageOnFail(R.drawable.f_)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();
    }

    public static DisplayImageOptions getThumbnailOptions() {
        if (thumbnailOptions == null)
            thumbnailOptions = newBuilder()
                    .showImageOnLoading(R.drawable.j8)
                    .showImageForEmptyUri(R.drawable.j8)
                    .showImageOnFail(R.drawable.j8)
                    .build();
        return thumbnailOptions;
    }

    public static DisplayImageOptions getAvatarOptions() {
        if (avatarOptions == null)
            avatarOptions = newBuilder()
                    .showImageOnLoading(R.drawable.k4)
                    .showImageForEmptyUri(R.drawable.k4)
                    .showImageOnFail(R.drawable.k4)
                    .build();
        return avatarOptions;
    }

    /**
     * Only the newBuilder settings apply, with no placeholder images.
     */
    public static DisplayImageOptions getDefaultOptions() {
        if (defaultOptions == null)
            defaultOptions = newBuilder()
                    .build();
        return defaultOptions;
    }

    /**
     * Overrides the disk caching that newBuilder enables and keeps memory caching. The public
     * field stays null until this getter has run once.
     */
    public static DisplayImageOptions getNoDiskCacheOptions() {
        if (noDiskCacheOptions == null)
            noDiskCacheOptions = newBuilder()
                    .cacheOnDisk(false)
                    .build();
        return noDiskCacheOptions;
    }

    /**
     * RGB_565 uses two bytes per pixel and no alpha, half the memory of ARGB_8888.
     */
    private static DisplayImageOptions.Builder newBuilder() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

}
