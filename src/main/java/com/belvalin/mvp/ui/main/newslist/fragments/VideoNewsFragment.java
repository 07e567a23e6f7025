package com.belvalin.mvp.ui.main.newslist.fragments;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.belvalin.adapters.news.NewsAdapter;
import com.belvalin.adapters.news.VideoAdapter;
import com.belvalin.mvp.ui.main.newslist.helper.VideoPlayerHelper;
import com.dalriro.player.control.VideoController;
import com.dalriro.player.scroll.VideoScroller;

public class VideoNewsFragment extends NewsListFragment {

    VideoAdapter videoAdapter;
    VideoController videoController;

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // listView must already exist, so this runs after super.initViews.
        videoAdapter = new VideoAdapter(listView);
        VideoScroller scroller = new VideoScroller(
                (LinearLayoutManager) listView.getLayoutManager(), listView);
        videoController = new VideoController(videoAdapter, scroller);

        listView.addScrollListener(new VideoScrollListener(this));
    }

    @Override
    protected NewsAdapter getAdapter() {
        return videoAdapter;
    }

    @Override
    public void onDestroyView() {
        // The player is released before the base teardown, both when the view is destroyed and on
        // pause, so playback stops whenever the fragment leaves the screen.
        VideoPlayerHelper.release();
        super.onDestroyView();
    }

    int position = 0;

    @Override
    public void onPause() {
        VideoPlayerHelper.release();
        super.onPause();
    }
}
