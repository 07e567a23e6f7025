/*
 * Bobs this layout 15 dp down and back, swapping two inflated children with a scale pop on each
 * half. Each cycle restarts itself after a 50 ms pause until two cycles have run, a click is seen,
 * or the stopped flag is set. After two cycles or a click, the next start shrinks both children
 * away. reset clears the counters and any pending restart.
 */
package com.belvalin.mvp.ui.promotion.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.belvalin.lite.R;
import com.belvalin.mvp.ui.promotion.utils.PromotionPrefs;
import com.belvalin.utils.DeviceUtils;

public class CheckInLayout extends FrameLayout {

    private View firstView;
    private View secondView;

    /**
     * Main-thread handler holding only the 50 ms restart between cycles; reset and detach clear
     * it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Once a click is seen or two full cycles have finished, the next start scales both children
     * away instead of bouncing.
     */
    private boolean clicked = false;
    private int animationCount = 0;

    public CheckInLayout(Context context) {
        this(context, null);
    }

    public CheckInLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckInLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CheckInLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater
                .from(context)
                .inflate(R.layout.b3, this);

        firstView = findViewById(R.id.hz);
        secondView = findViewById(R.id.i0);
    }

    /**
     * Scale goes 0 → 1.6 → 1.2 over 800 ms, so the view overshoots and settles at 1.2 times its
     * size, not 1.
     */
    private void playScaleIn(final View v) {
        v.setVisibility(VISIBLE);


        ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", 0, 1.6f, 1.2f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY",0, 1.6f, 1.2f);

        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.setDuration(800);
        scaleSet.playTogether(scaleX, scaleY);
        scaleSet.setInterpolator(new AccelerateInterpolator());
        scaleSet.start();
    }

    /**
     * Shrinks from the current scale to 0 over 800 ms and only then sets GONE, so the view stays
     * visible while shrinking.
     */
    private void playScaleOut(final View v) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", 0);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", 0);

        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.setDuration(800);
        scaleSet.playTogether(scaleX, scaleY);
        scaleSet.setInterpolator(new AccelerateInterpolator());
        scaleSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.setVisibility(GONE);
            }
        });
        scaleSet.start();
    }

    /**
     * Returns the loop to its first cycle and drops a pending restart; the stopped flag is left as
     * it is.
     */
    public void reset() {
        clicked = false;
        animationCount = 0;
        handler.removeCallbacksAndMessages(null);
        clearAnimation();
    }

    /**
     * When true, both end callbacks and the posted restart return early, so the loop halts at the
     * next boundary, not at once.
     */
    boolean stopped = false;

    public void setStopped(boolean stop) {
        stopped = stop;
    }

    public void startCheckInAnimation() {
        if (!PromotionPrefs.isPromotionUsable()) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);

        // Checked only here at the start of a cycle, so a click takes effect at the next restart,
        // not mid-cycle.
        if (clicked || animationCount >= 2) {
            playScaleOut(firstView);
            playScaleOut(secondView);
            return;
        }

        // One cycle moves down 15 dp over 2 s, showing the first child, then back over 2 s,
        // showing the second.
        int dy = DeviceUtils.dpToPx(getContext(), 15);
        ObjectAnimator translateUp = ObjectAnimator.ofFloat(this, "translationY", 0, dy);
        translateUp.setInterpolator(new DecelerateInterpolator());
        translateUp.setDuration(2000);

        final ObjectAnimator translateDown = ObjectAnimator.ofFloat(this, "translationY", dy, 0);
        translateDown.setInterpolator(new DecelerateInterpolator());
        translateDown.setDuration(2000);

        translateUp.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                playScaleIn(firstView);

                secondView.setVisibility(GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (stopped) return;

                translateDown.start();
            }
        });

        translateUp.start();

        translateDown.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                playScaleIn(secondView);

                firstView.setVisibility(GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (stopped) return;

                // First cycle ends with count 1 and restarts after 50 ms; the second ends with
                // count 2 and both children scale out.
                animationCount++;
                if (animationCount >= 2) {
                    playScaleOut(firstView);
                    playScaleOut(secondView);
                    return;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (stopped) return;
                        startCheckInAnimation();
                    }
                }, 50);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean performClick() {
        clicked = true;
        return super.performClick();
    }
}
