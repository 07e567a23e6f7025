/*
 * Stand-in for IRecyclerView's OnRefreshListener (not served): called when the list is pulled (or
 * set) into refreshing.
 */
package com.aspsine.irecyclerview.listener;

public interface OnRefreshListener {
    void onRefresh();
}
