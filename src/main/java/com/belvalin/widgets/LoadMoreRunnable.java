package com.belvalin.widgets;

/**
 * Ends the load-more cooldown of an AutoLoadRecyclerView.
 */
class LoadMoreRunnable implements Runnable {
    private final AutoLoadRecyclerView recyclerView;

    LoadMoreRunnable(AutoLoadRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void run() {
        // Only sets the flag back; nothing here looks at the list's state.
        recyclerView.enabled = true;
    }
}
