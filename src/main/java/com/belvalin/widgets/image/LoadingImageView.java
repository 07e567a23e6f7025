/*
 * Shows a fixed drawable as a loading indicator that spins about the Y axis while shown and fades
 * out when hidden. showLoading and hideLoading each start a property animator and return it. The
 * rotation repeats without end, so it runs until the returned animator is cancelled. resetView
 * restores rotation, alpha and visibility without starting any animation.
 */
package com.belvalin.widgets.image;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.belvalin.lite.R;

public class LoadingImageView extends ImageView {

    public LoadingImageView(Context context) {
        this(context, null);
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setImageResource(R.drawable.a0);
    }

    private static ObjectAnimator startRotationAnimation(View view){
        // Rotation is reset first because an animator given a single value starts from the
        // property's current value; from 0 the view turns to -360 once every 1500 ms.
        view.setRotationY(0);
        // Alpha is restored in case an earlier fade left the view transparent.
        view.setAlpha(1.0f);
        ObjectAnimator rotateYAnimator = ObjectAnimator.ofFloat(view, "rotationY", -360);
        rotateYAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotateYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateYAnimator.setDuration(1500);
        rotateYAnimator.start();
        return rotateYAnimator;
    }

    private static ObjectAnimator startFadeAnimation(View view) {
        view.setAlpha(1.0f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
        alphaAnimator.setDuration(300);
        alphaAnimator.start();
        return alphaAnimator;
    }

    public ObjectAnimator showLoading(){
        setImageResource(R.drawable.a0);
        setVisibility(VISIBLE);
        return startRotationAnimation(this);
    }

    public ObjectAnimator hideLoading(final AnimatorListenerAdapter listener){
        ObjectAnimator anim = startFadeAnimation(this);
        // When the 300 ms fade ends, the view is hidden and its drawable released, and only then
        // is the caller's listener, if any, notified; showLoading sets the drawable again.
        anim.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(View.GONE);
                clearAnimation();
                setImageDrawable(null);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
        return anim;
    }

    /**
     * don't clear image drawable
     */
    public void resetView(){
        setRotationY(0);
        setAlpha(1.0f);
        setVisibility(View.GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        clearAnimation();
        super.onDetachedFromWindow();
    }
}
