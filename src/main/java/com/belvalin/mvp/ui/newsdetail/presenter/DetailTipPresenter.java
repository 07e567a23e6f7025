/*
 * Shows a short comment tip over a news detail page, then fades it away. showCommentTipWindow
 * fills the tip view found in the container, slides and fades it in, and posts a FadeOutRunnable
 * to the main-thread handler. A tap or hideCommentTip hides it sooner. detach cancels pending
 * posts and removes the view, after which showCommentTipWindow returns at once because container
 * is null.
 */
package com.belvalin.mvp.ui.newsdetail.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.beans.NewsItem;
import com.belvalin.config.DynamicConfig;
import com.belvalin.lite.R;
import com.belvalin.mvp.presenter.BasePresenter;

import java.lang.ref.WeakReference;
import java.util.Random;

public class DetailTipPresenter extends BasePresenter {

    private ViewGroup container;
    private TextView tipView;

    private Handler handler = new Handler(Looper.getMainLooper());


    /**
     * Shared by every instance. It only decides whether a tip appears at all.
     */
    private static final Random random = new Random();


    private NewsItem newsItem;

    public DetailTipPresenter(ViewGroup container,NewsItem newsItem) {
        this.container = container;
        tipView = (TextView)this.container.findViewById(R.id.dn);
        this.newsItem = newsItem;
    }

    /**
     * Plays a 15 px upward slide and an alpha fade from 0 to 1 together over 800 ms.
     */
    private void showTipAnimation(){
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(tipView,"translationY",15,0f),
                ObjectAnimator.ofFloat(tipView,"alpha",0f,1f)
        );
        set.setDuration(800);
        set.start();
    }
    /**
     * Local fallback texts; getTipText picks an index from 0 to 8 among these nine.
     */
    private static final int[] TIPS = new int[]{
            R.string.i9,
            R.string.i_,
            R.string.ia,
            R.string.ib,
            R.string.ic,
            R.string.id,
            R.string.ie,
            2131165522,
            R.string.ig
    };
    /**
     * A non-empty tip from DynamicConfig wins. Only an empty or null one leads to a random local
     * string, chosen with a new Random on each call.
     */
    private String getTipText(){
        String tipFromServer = DynamicConfig.getInstance().getCommentTips();
        if(TextUtils.isEmpty(tipFromServer) && TIPS!=null && TIPS.length > 0){
            int index = new Random().nextInt(TIPS.length);
            tipFromServer = getString(TIPS[index]);
        }
        return tipFromServer;
    }

    @Override
    public void detach() {
        super.detach();
        // A null token removes every pending callback, so a queued fade-out cannot run after
        // detach.
        handler.removeCallbacksAndMessages(null);
        if(container!=null) {
            container.clearAnimation();
            if(tipView!=null){
                tipView.clearAnimation();
                tipView.setOnClickListener(null);
                container.removeView(tipView);
            }
        }
        container = null;
        tipView = null;
    }

    public void hideCommentTip(){
        if(tipView!=null && tipView.getVisibility()==View.VISIBLE){
            tipView.setVisibility(View.GONE);
        }
    }
    public void showCommentTipWindow(){
        if(container==null || getContext()==null)return;
        // nextInt(2) yields 0 or 1 and only 1 continues, so about half the calls show a tip.
        // Sticky items get none.
        int i = random.nextInt(2);
        if(i!=1)return;
        if(tipView!=null && !newsItem.sticky){
            tipView.setText(getTipText());
            tipView.setVisibility(View.VISIBLE);
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipView.setVisibility(View.GONE);
                }
            });
            showTipAnimation();
            // The fade-out begins 5 s after the tip appears.
            handler.postDelayed(new FadeOutRunnable(tipView),5000);
        }
    }

    /**
     * Holds the view weakly so a queued runnable does not keep it alive; if the view is gone, run
     * does nothing. After the 600 ms fade the view is set to GONE.
     */
    private static class FadeOutRunnable implements Runnable{
        WeakReference viewRef;

        FadeOutRunnable(View view) {
            this.viewRef = new WeakReference(view);
        }

        @Override
        public void run() {
            if(viewRef.get()!=null){
                final View target = (View)viewRef.get();
                ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(target, "alpha", 1.0f, 0.0f);
                fadeOutAnimator.setDuration(600);
                fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if(target!=null) {
                            target.setVisibility(View.GONE);
                        }
                    }
                });
                fadeOutAnimator.start();
            }
        }
    }
}
