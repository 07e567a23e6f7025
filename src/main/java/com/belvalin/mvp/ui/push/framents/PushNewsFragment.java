package com.belvalin.mvp.ui.push.framents;

import android.view.View;

import com.belvalin.mvp.ui.main.newslist.fragments.NewsListFragment;

import java.util.List;

/**
 * News list for pushed items: pull-to-refresh and load-more are off, and items handed in before
 * the first resume are shown then.
 */
public class PushNewsFragment extends NewsListFragment{

    private List pendingItems;
    private boolean resumed = false;

    @Override
    public void stopRefresh() {
        refreshListView.setRefreshing(false);
    }

    public void setPendingItems(List items) {
        this.pendingItems = items;
    }

    @Override
    protected void onViewCreated(View contentView) {
        super.onViewCreated(contentView);
        // Turned off after super so that the base fragment's setup does not turn them back on.
        refreshListView.setRefreshEnabled(false);
        refreshListView.setLoadMoreEnabled(false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        listPresenter.setTopCount(4);
        listPresenter.setAutoLoad(false);
    }

    @Override
    public void refreshList() {
		// Only starts the refresh animation; it loads nothing, because auto load is off.
		refreshListView.startRefresh();
    }

    @Override
    protected void skipLoadMore() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pending items are applied on the first resume only; later resumes keep what the list
        // already shows.
        if (!resumed) {
            resumed = true;
            if (pendingItems != null && listPresenter != null) {
                listPresenter.setItems(pendingItems);
            }
        }
    }
}
