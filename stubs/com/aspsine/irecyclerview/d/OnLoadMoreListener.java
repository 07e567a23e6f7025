/*
 * Stand-in for IRecyclerView's OnLoadMoreListener (not served): called when the list is scrolled
 * to its end and more items should be loaded.
 */
package com.aspsine.irecyclerview.d;

public interface OnLoadMoreListener {
    void onLoadMore();
}
