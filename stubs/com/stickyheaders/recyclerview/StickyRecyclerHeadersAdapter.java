/*
 * Stand-in for the sticky-headers-recyclerview library's StickyRecyclerHeadersAdapter (not served):
 * groups items under headers (items with the same header id share one) and makes (createHeader)
 * and binds (bindHeader) the header views.
 */
package com.stickyheaders.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface StickyRecyclerHeadersAdapter {
    RecyclerView.ViewHolder createHeader(ViewGroup parent);

    void bindHeader(RecyclerView.ViewHolder holder, int position);

    long getHeaderId(int position);
}
