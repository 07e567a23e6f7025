package com.dalriro.player.scroll;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dalriro.tracking.scroll.LinearLayoutScrollCalculator;

/**
 * The video list seen as a ScrollableList (the older name of LinearLayoutScrollCalculator).
 */
public class VideoScroller extends LinearLayoutScrollCalculator {

    /**
     * This class adds nothing; all behavior is in LinearLayoutScrollCalculator.
     */
    public VideoScroller(LinearLayoutManager layoutManager, RecyclerView recyclerView) {
        super(layoutManager, recyclerView);
    }
}
