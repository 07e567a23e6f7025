package com.belvalin.mvp.ui.main.newslist.fragments;

import android.support.v7.widget.RecyclerView;

/**
 * Hands the video list's scrolling to its VideoController, so the video most in view plays once
 * the list comes to rest.
 */
class VideoScrollListener extends RecyclerView.OnScrollListener {
    private final VideoNewsFragment fragment;
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    VideoScrollListener(VideoNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        scrollState = newState;
        if (newState == RecyclerView.SCROLL_STATE_IDLE && fragment.videoAdapter.getItemCount() > 0) {
            fragment.videoController.onScrollIdle();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        fragment.videoController.onScrollStateChanged(scrollState);
    }
}
