package com.belvalin.listeners;

/**
 * Asked for the next page when a list reaches its end.
 */
public interface LoadListener {
    /**
     * Takes no page argument; the implementation tracks which page comes next.
     */
    void onLoadMore();
}
