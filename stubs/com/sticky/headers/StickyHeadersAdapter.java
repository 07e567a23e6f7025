/*
 * Stand-in for the sticky-headers library's StickyHeadersAdapter (not served): the list adapter's
 * companion that groups items under headers (items with the same header id share one) and makes
 * and binds the header views.
 */
package com.sticky.headers;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface StickyHeadersAdapter {
    RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);

    long getHeaderId(int position);
}
