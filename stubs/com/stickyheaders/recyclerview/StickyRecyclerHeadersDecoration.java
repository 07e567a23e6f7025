/*
 * Stand-in for the sticky-headers-recyclerview library's StickyRecyclerHeadersDecoration (not
 * served): the same sticky-header decoration as the com.sticky.headers stand-in, fed by a
 * StickyRecyclerHeadersAdapter.
 */
package com.stickyheaders.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.sticky.headers.StickyHeadersAdapter;
import com.sticky.headers.StickyHeadersDecoration;

public class StickyRecyclerHeadersDecoration extends StickyHeadersDecoration {

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        super(bridge(adapter));
    }

    private static StickyHeadersAdapter bridge(final StickyRecyclerHeadersAdapter adapter) {
        return new StickyHeadersAdapter() {
            @Override
            public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
                return adapter.createHeader(parent);
            }

            @Override
            public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
                adapter.bindHeader(holder, position);
            }

            @Override
            public long getHeaderId(int position) {
                return adapter.getHeaderId(position);
            }
        };
    }
}
