/*
 * Stand-in for IRecyclerView's OnRefreshListener (not served) as the app imports it from package
 * "d"; the same listener as com.aspsine.irecyclerview.listener.OnRefreshListener.
 */
package com.aspsine.irecyclerview.d;

public interface OnRefreshListener extends com.aspsine.irecyclerview.listener.OnRefreshListener {
}
