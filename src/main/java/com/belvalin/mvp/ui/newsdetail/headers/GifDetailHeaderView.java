/*
 * A header for GIF news. setNewsItem builds the title and subscribe rows, inflates a GIF layout
 * bound through GifNewsHolder with click listeners cleared and autoplay off, then adds the shared
 * main views. The title and subscribe rows stay hidden, including after restoreViews. The GIF
 * pauses whenever the view leaves the window. It resumes on reattach only after an earlier detach,
 * and only if it has already played.
 */
package com.belvalin.mvp.ui.newsdetail.headers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.ui.newslist.holders.GifNewsHolder;

public class GifDetailHeaderView extends DetailHeaderView {

    private View gifView;
    private GifNewsHolder gifController;
    /**
     * This flag stays false until the first detach, so the first attach never resumes playback.
     * Once set, it is never cleared.
     */
    private boolean wasDetached = false;

    public GifDetailHeaderView(Context context) {
        super(context);
    }

    @Override
    protected void addTitleAndSubscribe() {
        // super creates both views, so they exist to be hidden here.
        super.addTitleAndSubscribe();
        subscribeView.setVisibility(GONE);
        titleView.setVisibility(GONE);
    }

    @Override
    public void setNewsItem(NewsItem newsItem) {
        super.setNewsItem(newsItem);
        addTitleAndSubscribe();
        addExtraViews();
        addMainViews();
    }

    @Override
    protected void addExtraViews() {
        // Passing this as the root attaches the layout to the header and returns the header
        // itself, not the layout's root. GifNewsHolder therefore looks up its views under the
        // header.
        gifView = LayoutInflater.from(getContext()).inflate(R.layout.bu, this);
        gifController = new GifNewsHolder(gifView);
        gifController.bind(0, newsItem);
        gifController.clearClickListeners();
        gifController.disableAutoPlay();
    }

    @Override
    public void restoreViews() {
        subscribeView.setVisibility(GONE);
        titleView.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (gifController != null && gifController.hasGifPlayed() && wasDetached) {
            resumeGif();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        wasDetached = true;
        pauseGif();
    }

    public void resumeGif() {
        if (gifController != null && gifController.getGifPlayer() != null) {
            gifController.getGifPlayer().resume();
        }
    }

    public void pauseGif() {
        if (gifController != null && gifController.getGifPlayer() != null) {
            gifController.getGifPlayer().pause();
        }
    }

    public void stopGif() {
        if (gifController != null && gifController.getGifPlayer() != null) {
            gifController.getGifPlayer().stop();
        }
    }
}
