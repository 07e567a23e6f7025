/*
 * Runs a falling-image celebration over this layout. startCelebration stores the URLs and starts
 * asynchronous loads that fill the shared bitmaps list, then posts fifteen spawn tasks 200 ms
 * apart on the main-thread handler; a task returns without spawning while no bitmap has loaded. A
 * spawned ImageView gets a random bitmap, scale, tilt and start offset, is added as a child, and
 * runs a 10 ms translationY animator whose end listener chains a longer fall animator, whose own
 * end listener removes the view. Detaching from the window drops spawn tasks not yet run.
 */
package com.belvalin.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.utils.DeviceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FallCelebrateLayout extends RelativeLayout {

    private Random random = new Random();

    /**
     * Widest loaded bitmap in pixels, raised by each load callback and read when a fall animator
     * is built; 0 until the first load completes.
     */
    private int maxBitmapWidth = 0;

    private int screenWidth;

    private int screenHeight;

    private Handler handler = new Handler(Looper.getMainLooper());

    private List<String> imageUrls = new ArrayList<>();

    private List<Bitmap> bitmaps = new ArrayList<>();

    private float scale;

    private int fallRange;

    private int margin;

    public FallCelebrateLayout(Context context) {
        super(context);
        initDimensions();
    }

    public FallCelebrateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions();
    }

    public FallCelebrateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimensions();
    }

    /**
     * Returns a value in [0, range); a range of zero or less falls back to screenWidth.
     */
    private int randomOffset(int range) {
        if (range <= 0) {
            range = screenWidth;
        }
        return random.nextInt(range);
    }

    private void initDimensions() {
        screenWidth = DeviceUtils.getScreenWidth(BelvaLinApp.getInstance());
        screenHeight = DeviceUtils.getScreenHeight(BelvaLinApp.getInstance());
        fallRange = DeviceUtils.dpToPx(BelvaLinApp.getInstance(), 200);
        scale = DeviceUtils.getDensity(BelvaLinApp.getInstance());
        margin = DeviceUtils.dpToPx(BelvaLinApp.getInstance(), 20);
    }

    private void randomizeRotation(ImageView view) {
        boolean rotate = random.nextBoolean();
        boolean leftOrRight = random.nextBoolean();
        if (rotate) {
            view.setRotation(leftOrRight ? 13 : -13);
        }
    }

    private void loadImages() {
        for (int i = 0; i < imageUrls.size(); i++) {
            // Loads finish asynchronously and in any order, so bitmaps fills gradually and spawn
            // tasks that run before the first completion simply return; a failed load adds
            // nothing.
            ImageLoader.getInstance().loadImage(imageUrls.get(i), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    bitmaps.add(loadedImage);
                    if ( loadedImage.getWidth() > maxBitmapWidth ) {
                        maxBitmapWidth = loadedImage.getWidth();
                    }
                }
            });
        }
    }

    /**
     * On densities below 3 the view is shrunk in proportion, e.g. density 2 gives 2 / 3 ≈ 0.67 on
     * both axes; at 3 or above the scale is left at 1.
     */
    private void applyScale(ImageView view) {
        if (scale < 3f) {
            float scaleFactor = scale / 3f;
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }
    }

    private AnimatorSet createFallAnimator(ImageView view) {
        AnimatorSet set = new AnimatorSet();
        // The fall target is screenHeight + fallRange, e.g. 1920 + 600 = 2520 px, so the view ends
        // past the screen's height before it is removed.
        ObjectAnimator transY = ObjectAnimator.ofFloat(view, "translationY", screenHeight + fallRange);
        ObjectAnimator rotate = ObjectAnimator.ofFloat(view, "translationX",
                randomOffset(screenWidth - ((Integer) view.getTag() + maxBitmapWidth)
                        - DeviceUtils.dpToPx(getContext(), 20) <= 0 ? 2 : 0));
        set.playTogether(rotate, transY);
        set.setDuration(4500 + random.nextInt(500));
        return set;
    }

    private ImageView createFallView() {
        ImageView view = new ImageView(getContext());
        view.setImageBitmap(getFallDrawable());
        applyScale(view);
        randomizeRotation(view);
        // Start offsets: Y in [0, fallRange), X in [0, screenWidth - 100); the X value is kept as
        // an Integer tag because createFallAnimator casts the tag back to Integer.
        int translationY = random.nextInt(fallRange);
        int translationX = randomOffset(screenWidth - 100);
        view.setTranslationX(translationX);
        view.setTranslationY(translationY);
        view.setTag(translationX);
        return view;
    }

    private ValueAnimator createRiseAnimator(ImageView view) {
        // Sets translationY from 0 to two thirds of fallRange in 10 ms, replacing the random Y
        // from createFallView; e.g. fallRange 600 px puts the view at 400 before the fall starts.
        ValueAnimator anim = ObjectAnimator.ofFloat(view, "translationY", 0, fallRange*2/3);
        anim.setDuration(10);
        return anim;
    }

    /**
     * Precondition: bitmaps must be non-empty, since nextInt(0) throws; the spawn task checks this
     * before calling.
     */
    private Bitmap getFallDrawable() {
        int drawableCount = bitmaps.size();
        int index = random.nextInt(drawableCount);
        return bitmaps.get(index % drawableCount);
    }

    public void startCelebration(List<String> imageUrls) {
        this.imageUrls = imageUrls;
        loadImages();
        for (int i = 0; i < 15; i++) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bitmaps.size() == 0) {
                        return;
                    }
                    final ImageView view = createFallView();
                    FallCelebrateLayout.this.addView(view);
                    ValueAnimator riseAnimator = createRiseAnimator(view);
                    riseAnimator.addListener(new FallEndListener(view));
                    riseAnimator.start();
                }
            }, i * 200);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears every pending spawn task so none adds views after detaching; animators already
        // started are not touched here.
        handler.removeCallbacksAndMessages(null);
    }

    private class FallEndListener extends AnimatorListenerAdapter {

        private ImageView view;

        public FallEndListener(ImageView view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            AnimatorSet fallAnimator = createFallAnimator(this.view);
            fallAnimator.start();
            fallAnimator.addListener(new RemoveViewListener(this.view));
        }
    }

    private class RemoveViewListener extends AnimatorListenerAdapter {

        private View view;

        public RemoveViewListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            FallCelebrateLayout.this.removeView(this.view);
        }
    }
}
