/*
 * A news list fragment that plays videos inside its RecyclerView. A video-aware adapter and a
 * scroller over the list's LinearLayoutManager are joined in a VideoController, and a scroll
 * listener reports scrolling to this fragment. All YouTube players are released when the fragment
 * pauses or its view is destroyed.
 */
package com.belvalin.mvp.ui.main.newslist.fragments;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.belvalin.media.YouTubeVideoManager;
import com.belvalin.newslist.adapter.NewsItemAdapter;
import com.belvalin.newslist.adapter.VideoAwareNewsAdapter;
import com.dalriro.player.control.VideoController;
import com.dalriro.player.scroll.VideoScroller;

public class VideoNewsFragment extends NewsListFragment {

    VideoAwareNewsAdapter videoAdapter;
    VideoController videoController;

    @Override
    protected void initRecyclerView(View view) {
        super.initRecyclerView(view);

        // recyclerView must already exist, so this runs after super.initRecyclerView.
        videoAdapter = new VideoAwareNewsAdapter(recyclerView);
        VideoScroller scroller = new VideoScroller(
                (LinearLayoutManager) recyclerView.getLayoutManager(), recyclerView);
        videoController = new VideoController(videoAdapter, scroller);

        recyclerView.addOnScrollListener(new VideoScrollListener(this));
    }

    @Override
    protected NewsItemAdapter createAdapter() {
        // Returns the adapter built in initRecyclerView; before that runs, the field is still
        // null.
        return videoAdapter;
    }

    @Override
    public NewsItemAdapter getAdapter() {
        return videoAdapter;
    }

    @Override
    public void onDestroyView() {
        YouTubeVideoManager.releaseAll();
        super.onDestroyView();
    }

    int position = 0;

    @Override
    public void onPause() {
        YouTubeVideoManager.releaseAll();
        super.onPause();
    }
}
