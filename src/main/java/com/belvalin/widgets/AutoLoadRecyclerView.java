package com.belvalin.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.belvalin.listeners.LoadListener;

/**
 * RecyclerView similar to GridView/ListView's AutoLoad,support {@link AutoLoadRecyclerView#setOnLoadListener(LoadListener)}
 */
public class AutoLoadRecyclerView extends RecyclerView {
    /**
     * Set while a load is in flight. Only setLoading clears it, so whoever owns the listener must
     * call setLoading(false) before another load can start.
     */
    private boolean loading = false;
    private LoadListener loadListener;
    /**
     * Cleared by startLoading. It is set back to true only by LoadMoreRunnable, one second later,
     * which keeps repeated scroll callbacks from starting a second load.
     */
    boolean enabled = true;

    public AutoLoadRecyclerView(Context context) {
        this(context, null);
    }

    public AutoLoadRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The scroll listener is not attached in the layout editor, so preview rendering never calls
     * the listener or touches the layout manager.
     */
    public AutoLoadRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            setupScrollListener();
        }
    }

    private void setupScrollListener() {
        setOnScrollListener(new AutoLoadScrollListener(this));
    }

    /**
     * A load starts only when the end is reached, no load is flagged as running, the cooldown has
     * passed, and a listener exists. Otherwise nothing happens.
     */
    final void checkLoadMore() {
        if (isLastItemVisible() && !loading && enabled) {
            if (loadListener != null) {
                startLoading();
            }
        }
    }

    /**
     * The cooldown flag is cleared and loading is set before the callback runs. If onLoadMore leads
     * back into checkLoadMore, it returns without starting a nested load, and a listener that
     * finishes inside onLoadMore can clear loading there.
     */
    private void startLoading() {
        enabled = false;
        setLoading(true);
        if (loadListener != null) {
            loadListener.onLoadMore();
        }
        postDelayed(new LoadMoreRunnable(this), 1000);
    }

    /**
     * The cast requires a LinearLayoutManager. Any other layout manager throws ClassCastException
     * on the first scroll.
     */
    private boolean isLastItemVisible() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int pos = layoutManager.findFirstVisibleItemPosition();
        // For example, 3 + 5 >= 8 counts as the end. An empty list gives 0 + 0 >= 0, which is
        // true, so an empty list always counts as scrolled to the end.
        return pos + visibleItemCount >= totalItemCount;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setOnLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }
}
