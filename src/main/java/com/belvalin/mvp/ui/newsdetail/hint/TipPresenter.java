/*
 * show records the tip view, reads the reference view's window position, calls place, starts an
 * upward slide-in and posts a fade-out for five seconds later. Subclasses override place to
 * position the tip and then call super, which makes it visible and hides it on a tap. The delayed
 * fade-out runs only if the tip is still visible, so a tap or hide before then skips it.
 */
package com.belvalin.mvp.ui.newsdetail.hint;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewStub;

/**
 * Shows a tip view with fade animations and hides it after a delay or on click.
 */
public class TipPresenter {
    /**
     * show sets this field, so hide acts only on the most recently shown tip.
     */
    protected View anchorView;

    public void hide() {
        if (anchorView != null) {
            anchorView.setVisibility(View.GONE);
        }
    }

    /**
     * The tip slides from 15px below into place while fading from transparent to opaque over 800
     * ms.
     */
    protected void animateIn(final View anchorView) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(anchorView, "translationY", 15f, 0f),
                ObjectAnimator.ofFloat(anchorView, "alpha", 0f, 1f));
        set.setDuration(800);
        set.start();
    }

    public void show(final View anchorView, View relativeView) {
        this.anchorView = anchorView;
        // This receives the window x and y. The shown placers read only the x at index 0.
        final int[] location = new int[2];
        relativeView.getLocationInWindow(location);
        place(anchorView, location, relativeView);
        animateIn(anchorView);
        anchorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (anchorView.getVisibility() == View.VISIBLE) {
                    animateOut(anchorView);
                }
            }
        }, 5000);
    }

    protected void place(final View anchorView, int[] location, View relativeView) {
        anchorView.setVisibility(View.VISIBLE);
        anchorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anchorView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The method returns silently when either view is null. A ViewStub inflates only once, so a
     * second call with the same stub fails.
     */
    public void showFromStub(ViewStub relatedStub, View relativeView) {
        if (relatedStub == null || relativeView == null) {
            return;
        }
        View anchorView = relatedStub.inflate();
        show(anchorView, relativeView);
    }

    /**
     * The tip fades to transparent over 600 ms and is set to GONE at the end so it stops taking
     * touches.
     */
    protected void animateOut(final View anchorView) {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(anchorView, "alpha", 1f, 0f));
        set.setDuration(600);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                anchorView.setVisibility(View.GONE);
            }
        });
        set.start();
    }
}
