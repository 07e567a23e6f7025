/*
 * Handles touches for a small video container and keeps them from its children, since interception
 * always returns true. ACTION_DOWN records the start point; on ACTION_UP a movement under 10 dp on
 * both axes is a click sent to the listener, while a rightward move of more than 100 px slides the
 * container right by that distance through layout calls and then posts Label(2) on the EventBus.
 * onLayout keeps the current bounds in hitRect as the slide's starting rectangle.
 */
package com.belvalin.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.belvalin.event.Label;
import com.belvalin.utils.DeviceUtils;

import de.greenrobot.event.EventBus;

public class MiniVideoContainer extends LinearLayout {

    private float touchSlop;

    private float downX;

    private float downY;

    private double ratio = 0.8;

    private OnVideoClickListener clickListener;

    private Rect hitRect = new Rect();

    public interface OnVideoClickListener {
        void onVideoClick(View container);
    }

    public MiniVideoContainer(Context context) {
        super(context);
        touchSlop = DeviceUtils.dpToPx(context, 10);
    }

    public MiniVideoContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = DeviceUtils.dpToPx(context, 10);
    }

    public MiniVideoContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = DeviceUtils.dpToPx(context, 10);
    }

    private float dragDistance;

    private void animateSnapBack(MotionEvent ev) {
        // Animates 0 to the horizontal travel in 100 ms; e.g. down at 100 and up at 300 moves the
        // bounds 0 to 200 px right.
        ValueAnimator animator = ValueAnimator.ofFloat(Math.abs(downX - ev.getX()));
        animator.setDuration(100);
        // Copied before starting because each layout call reruns onLayout, which overwrites
        // hitRect; offsets are added to the fixed start, not compounded.
        final Rect startRect = new Rect(hitRect);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (float) animator.getAnimatedValue();
                MiniVideoContainer.this.layout((int) (startRect.left + value), startRect.top,
                        (int) (startRect.right + value), startRect.bottom);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // do nothing
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The same event is posted whether the slide ends or is cancelled.
                EventBus.getDefault().post(new Label(2));
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                EventBus.getDefault().post(new Label(2));
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // do nothing
            }
        });
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        getHitRect(hitRect);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (Math.abs(downX - ev.getX()) > touchSlop) {
                dragDistance = downX - ev.getX();
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Both axes must stay under the slop, so a mostly vertical move of 30 dp is not a
            // click, and with little horizontal travel it is not a slide either.
            boolean isClick = Math.abs(downX - ev.getX()) < touchSlop &&
                    Math.abs(downY - ev.getY()) < touchSlop;
            if (isClick) {
                if (clickListener != null) {
                    clickListener.onVideoClick(this);
                }
            } else if (downX - ev.getX() < 0 && Math.abs(downX - ev.getX()) > 100) {
                animateSnapBack(ev);
            }
        }
        return true;
    }

    public void setVideoClickListener(OnVideoClickListener listener) {
        clickListener = listener;
    }
}
