/*
 * Shows a like button with its count and an optional source link beneath a news article, and
 * passes taps on either of them to a LikeListener. setNews inflates the layout only on its first
 * call and leaves the header hidden; showNews or showDelayed makes it visible a second later and
 * refreshes the like state. A like tap pulses the button and slides the count out and back in, in
 * a direction set by the item's hot flag. All delayed work runs on one main-thread Handler, which
 * cancelPending clears.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.helper.ClickGuard;

public class LikeAndSourceHeaderView extends RelativeLayout {
    /**
     * Bound to the main looper so delayed runnables may touch views; it is shared by showDelayed
     * and both count animations, so one cancelPending call stops them all.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private NewsItem newsItem;
    private ImageButton likeButton;
    private TextView likeCountView;
    private TextView sourceView;
    private LikeListener likeListener;

    public LikeAndSourceHeaderView(Context context) {
        super(context);
    }

    /**
     * Slides the count up while it fades out over 200 ms, hides it, and after 50 ms brings it back
     * from below to its resting place while it fades in. Example: a count 30 px tall gives a
     * distance of 40, so it leaves to -40 and returns from +40.
     */
    private void animateCountUp(final int distance) {
        AnimatorSet as = new AnimatorSet();
        final ObjectAnimator outAnimator = ObjectAnimator.ofFloat(likeCountView, "alpha", 1f, 0f);
        final ObjectAnimator outMover = ObjectAnimator.ofFloat(likeCountView, "translationY", 0f, -distance);
        outMover.setDuration(200);
        outMover.setInterpolator(new DecelerateInterpolator());
        outMover.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                likeCountView.setVisibility(View.INVISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        likeCountView.setVisibility(View.VISIBLE);
                        AnimatorSet as2 = new AnimatorSet();
                        ObjectAnimator inAnimator = ObjectAnimator.ofFloat(likeCountView, "alpha", 0f, 1f);
                        ObjectAnimator inMover = ObjectAnimator.ofFloat(likeCountView, "translationY", distance, 0f);
                        inMover.setDuration(200);
                        as2.playTogether(inAnimator, inMover);
                        as2.setDuration(200);
                        as2.setInterpolator(new DecelerateInterpolator());
                        as2.start();
                    }
                }, 50);
            }
        });
        as.playTogether(outAnimator, outMover);
        as.setDuration(200);
        as.setInterpolator(new DecelerateInterpolator());
        as.start();
    }

    /**
     * Mirror of animateCountUp: the count leaves downward and comes back from above. Example: a
     * distance of 40 moves it to +40 and back from -40.
     */
    private void animateCountDown(final int distance) {
        AnimatorSet as = new AnimatorSet();
        final ObjectAnimator outAnimator = ObjectAnimator.ofFloat(likeCountView, "alpha", 1f, 0f);
        final ObjectAnimator outMover = ObjectAnimator.ofFloat(likeCountView, "translationY", 0f, distance);
        outMover.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                likeCountView.setVisibility(View.INVISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        likeCountView.setVisibility(View.VISIBLE);
                        AnimatorSet as2 = new AnimatorSet();
                        ObjectAnimator inAnimator = ObjectAnimator.ofFloat(likeCountView, "alpha", 0f, 1f);
                        ObjectAnimator inMover = ObjectAnimator.ofFloat(likeCountView, "translationY", -distance, 0f);
                        as2.playTogether(inAnimator, inMover);
                        as2.setDuration(200);
                        as2.start();
                        as2.setInterpolator(new DecelerateInterpolator());
                    }
                }, 50);
            }
        });
        as.playTogether(outAnimator, outMover);
        as.setDuration(200);
        as.setInterpolator(new DecelerateInterpolator());
        as.start();
    }

    private void animateLike() {
        AnimatorSet as = new AnimatorSet();
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(likeButton, "scaleX", 1.2f, 1f);
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(likeButton, "scaleY", 1.2f, 1f);
        as.playTogether(xAnimator, yAnimator);
        as.setDuration(400);
        as.start();

        // The distance is the measured height plus 10 px, which is only 10 before the first
        // layout. Items with hot set animate down and others up; hot is read here, before
        // likeListener is called.
        final int distance = likeCountView.getMeasuredHeight() + 10;
        if (newsItem.hot) {
            animateCountDown(distance);
        } else {
            animateCountUp(distance);
        }
    }

    /**
     * Waits 1000 ms, then shows the header and refreshes it from whichever item is bound at that
     * moment.
     */
    public void showDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.VISIBLE);
                updateLikeState(newsItem);
            }
        }, 1000);
    }

    public void setNews(Context context, NewsItem newsItem) {
        this.newsItem = newsItem;
        // A null likeButton marks the first call, so the layout is inflated, the listeners are set
        // and the source visibility is decided only once; later calls just rebind the item and
        // refresh the like state.
        if (likeButton == null) {
            View content = LayoutInflater.from(context).inflate(R.layout.cy, this);
            likeButton = (ImageButton) content.findViewById(R.id.my);
            likeCountView = (TextView) content.findViewById(R.id.mz);
            sourceView = (TextView) content.findViewById(R.id.n0);
            // The source link is hidden for video, horoscope and topic items and whenever the
            // source name is empty.
            if (this.newsItem.isVideo() || this.newsItem.isHoroscope() || this.newsItem.isTopic() || TextUtils.isEmpty(newsItem.sourceName)) {
                sourceView.setVisibility(View.GONE);
            } else {
                sourceView.setVisibility(View.VISIBLE);
            }
            likeButton.setOnClickListener(likeClickListener);
            sourceView.setOnClickListener(sourceClickListener);

            int padding = DeviceUtils.dpToPx(getContext(), 15.0F);
            setPadding(padding, 0, padding, 0);
            setVisibility(GONE);
        }

        updateLikeState(this.newsItem);
    }

    public void showNews(NewsItem newsItem) {
        this.newsItem = newsItem;
        showDelayed();
    }

    OnClickListener likeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onLikeClicked();
        }
    };

    void onLikeClicked() {
        // Rapid repeated taps are dropped before any animation or listener call.
        if (ClickGuard.isRapidClick())
            return;
        animateLike();
        if (likeListener != null) {
            likeListener.like(likeButton, likeCountView);
        }
    }

    public void updateLikeState(NewsItem newsItem) {
        // Does nothing until setNews has inflated the layout.
        if (newsItem == null || likeButton == null)
            return;

        this.newsItem = newsItem;
        // A count of zero or less shows a fixed string instead of a number; the text color and the
        // button's selected state follow hot.
        if (newsItem.index <= 0) {
            likeCountView.setText(R.string.ds);
        } else {
            likeCountView.setVisibility(VISIBLE);
            likeCountView.setText(newsItem.index + "");
        }
        likeCountView.setTextColor(newsItem.hot ? getResources().getColor(
                R.color.dp) : getResources().getColor(
                R.color.al));
        likeButton.setSelected(newsItem.hot);
        likeButton.setClickable(true);
    }

    OnClickListener sourceClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onSourceClicked();
        }
    };

    void onSourceClicked() {
        if (likeListener != null) {
            likeListener.source();
        }
    }

    public void cancelPending() {
        // Drops every pending runnable on this handler, which stops a delayed show and the return
        // half of a count animation.
        handler.removeCallbacksAndMessages(null);
    }

    public void setLikeListener(LikeListener listener) {
        this.likeListener = listener;
    }

    /**
     * like receives the button and the count view, so the listener can update them after a tap.
     */
    public interface LikeListener {
        void like(ImageButton likeButton, TextView likeCount);
        void source();
    }
}
