/*
 * Shows pushed news items in the inherited news list, with pull-to-refresh and load-more turned
 * off and the adapter disabled. Callers pass items through setPendingItems, and the first onResume
 * replaces the adapter's contents with them. Later resumes leave the list alone.
 */
package com.belvalin.mvp.ui.push.framents;

import android.view.View;

import com.belvalin.mvp.ui.main.newslist.fragments.NewsListFragment;

import java.util.List;

public class PushNewsFragment extends NewsListFragment{

    private List pendingItems;
    /**
     * Set on the first resume so the pending items are applied only once; items passed in after
     * that are not shown by this class.
     */
    private boolean resumed = false;

    @Override
    public void stopRefreshing() {
        recyclerView.setRefreshing(false);
    }

    public void setPendingItems(List items) {
        this.pendingItems = items;
    }

    @Override
    protected void bindViews(View contentView) {
        super.bindViews(contentView);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
    }

    @Override
    protected void initContent() {
        super.initContent();
        adapter.setTopPadding(4);
        adapter.setEnabled(false);
    }

    @Override
    public void startRefresh() {
		recyclerView.setRefreshing(true);
    }

    @Override
    public void stopLoadMore() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!resumed) {
            resumed = true;
            if (pendingItems != null && adapter != null) {
                adapter.clearItems();
                adapter.appendItems(pendingItems);
            }
        }
    }
}
