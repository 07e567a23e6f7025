/*
 * Shows an image popup that closes on touch and pulses its picture each time it is shown. The
 * image grows by a fifth and back, in step on both axes. The constructor turns on the inherited
 * auto-dismiss and touch-dismiss flags.
 */
package com.belvalin.dialog.share;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;

import com.belvalin.dialog.base.TimedDialog;
import com.belvalin.lite.R;

public class PulseImageDialog extends TimedDialog {
    ImageView imageView;
    public PulseImageDialog(Context context) {
        super(context, R.style.iy);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.c1);
        setCanceledOnTouchOutside(true);
        imageView = (ImageView) findViewById(R.id.k5);
        autoDismiss = true;
        dismissOnTouch = true;
    }

    /**
     * Routes taps on the k0 view, found in the window's decor view, to the inherited
     * dismissListener.
     */
    @Override
    protected void enableTouchDismiss() {
        getWindow().getDecorView().findViewById(R.id.k0).setOnClickListener(dismissListener);
    }

    @Override
    public void show() {
        super.show();
        // A new AnimatorSet is built on every show. Each animator runs once and repeats three
        // times, so the pulse lasts 4 × 1500 = 6000 ms.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(imageView, "scaleX", 1f, 1.2f, 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(imageView, "scaleY", 1f, 1.2f, 1f);
        animatorX.setDuration(1500);
        animatorX.setRepeatCount(3);
        animatorX.setRepeatMode(ObjectAnimator.RESTART);
        animatorY.setDuration(1500);
        animatorY.setRepeatCount(3);
        animatorY.setRepeatMode(ObjectAnimator.RESTART);
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.start();
    }
}
