/*
 * Universal Image Loader displayer that sets the loaded bitmap and then, depending on where it
 * came from, plays a linear alpha animation from 0.6 to full opacity. Constructor flags choose
 * which of network, disk cache and memory cache loads fade.
 */
package com.belvalin.mvp.ui.main.newslist.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class FadeInDisplayer implements BitmapDisplayer {

    private final int fadeDuration;

    private final boolean fadeFromNetwork;
    private final boolean fadeFromDisc;
    private final boolean fadeFromMemory;

    public FadeInDisplayer(int durationMillis) {
        // With one argument only network loads fade, and cache hits appear at once.
        this(durationMillis, true, false, false);
    }

    public FadeInDisplayer(int durationMillis, boolean fadeFromNetwork, boolean fadeFromDisc, boolean fadeFromMemory) {
        this.fadeDuration = durationMillis;
        this.fadeFromNetwork = fadeFromNetwork;
        this.fadeFromDisc = fadeFromDisc;
        this.fadeFromMemory = fadeFromMemory;
    }

    public static void startFadeAnimation(View imageView, int duration) {
        if (imageView != null) {
            // Starting at 0.6 rather than 0 keeps the image partly visible from the first frame.
            AlphaAnimation fadeImage = new AlphaAnimation(0.6f, 1.0f);
            fadeImage.setDuration(duration);
            fadeImage.setInterpolator(new LinearInterpolator());
            imageView.startAnimation(fadeImage);
        }
    }

    /**
     * The bitmap is set before any animation, so the fade runs on a view already showing it.
     * startFadeAnimation skips a null wrapped view. Example: with the one-argument constructor, a
     * DISC_CACHE load shows the bitmap and does not fade.
     */
    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageBitmap(bitmap);

        if ((fadeFromNetwork && loadedFrom == LoadedFrom.NETWORK) || (fadeFromDisc && loadedFrom == LoadedFrom.DISC_CACHE) || (fadeFromMemory && loadedFrom == LoadedFrom.MEMORY_CACHE)) {
            startFadeAnimation(imageAware.getWrappedView(), fadeDuration);
        }
    }
}
