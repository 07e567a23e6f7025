/*
 * Adds a progress footer to a ListView and asks a listener for more data when the user scrolls to
 * the end. The view installs itself as the ListView's scroll listener and forwards both callbacks
 * to any listener given through setOnScrollListener. A load starts only while scrolling, with none
 * in progress and hasMore set; it shows the footer and sets loading, and the caller must call
 * finishLoading to hide it and allow the next request.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.belvalin.lite.R;

public class LoadMoreListView extends ListView implements
        AbsListView.OnScrollListener {

    private boolean loading = false;

    private boolean hasMore = true;

    private int scrollState;

    private OnLoadMoreListener loadMoreListener;

    private LayoutInflater inflater;

    private OnScrollListener externalScrollListener;

    private ProgressBar footerProgress;

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFooter(context);
    }

    private void initFooter(Context ctx) {
        inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View loading = inflater.inflate(
                R.layout.dm, this, false);
        footerProgress = (ProgressBar) loading
                .findViewById(R.id.os);
        this.addFooterView(loading);

        // Registers through super because the overridden setOnScrollListener only stores an
        // external listener.
        super.setOnScrollListener(this);
    }

    public void notifyLoadMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Must follow each load; until then loading stays true and no new request is made.
     */
    public void finishLoading() {
        loading = false;
        footerProgress.setVisibility(View.GONE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        if (externalScrollListener != null) {
            externalScrollListener.onScroll(view, firstVisibleItem,
                    visibleItemCount, totalItemCount);
        }

        if (loadMoreListener != null) {
            // All items are visible, nothing more to scroll to
            if (visibleItemCount == totalItemCount) {
                footerProgress.setVisibility(View.GONE);
                return;
            }

            // E.g. first 10, visible 8, total 18: 10 + 8 reaches 18, so the end is on screen.
            boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
            // The scroll state check keeps layout-driven onScroll calls made while idle from
            // starting a load.
            if (!loading && loadMore && scrollState != SCROLL_STATE_IDLE && hasMore) {
                footerProgress.setVisibility(View.VISIBLE);
                loading = true;
                notifyLoadMore();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Redraws the visible rows when scrolling stops.
        if (scrollState == SCROLL_STATE_IDLE) {
            view.invalidateViews();
        }
        this.scrollState = scrollState;

        if (externalScrollListener != null) {
            externalScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Passing false stops further load requests until it is set back to true.
     */
    public void setLoadMoreStates(boolean b) {
        hasMore = b;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        externalScrollListener = l;
    }

    public interface OnLoadMoreListener {

        void onLoadMore();

    }
}
