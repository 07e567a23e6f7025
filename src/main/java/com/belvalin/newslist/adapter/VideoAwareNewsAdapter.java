/*
 * Exposes the news rows to the autoplay library by looking up the holder currently bound at a
 * position in the given RecyclerView.
 */
package com.belvalin.newslist.adapter;

import android.support.v7.widget.RecyclerView;

import com.dalriro.autoplay.adapter.AutoPlayAdapter;
import com.dalriro.autoplay.item.AutoPlayable;

public class VideoAwareNewsAdapter extends NewsItemAdapter implements AutoPlayAdapter {
    private RecyclerView recyclerView;

    public VideoAwareNewsAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getPlayableCount() {
        return getItemCount();
    }

    @Override
    public AutoPlayable getPlayableAt(int position) {
        // Yields null when that position has no bound holder, such as an off-screen row, or when
        // the holder is not AutoPlayable.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);

        return holder instanceof AutoPlayable ? (AutoPlayable)holder : null;
    }
}
