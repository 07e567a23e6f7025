package com.belvalin.widgets;

import android.support.v7.widget.RecyclerView;

/**
 * Checks after every scroll whether the AutoLoadRecyclerView reached its end.
 */
class AutoLoadScrollListener extends RecyclerView.OnScrollListener {
    private final AutoLoadRecyclerView recyclerView;

    AutoLoadScrollListener(AutoLoadRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        // Called for every scroll step, whatever dx and dy are. Deciding whether the end was
        // reached is left to checkLoadMore.
        recyclerView.checkLoadMore();
    }
}
