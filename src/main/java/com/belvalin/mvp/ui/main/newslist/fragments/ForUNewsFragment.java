/*
 * Keeps a news refresh pending while the hosting MainActivity's isLoginPending flag is set:
 * onResume and setUserVisibleHint copy that flag before the inherited handling, and when
 * stopRefreshing later runs with it set, both flags are cleared and fetchNews runs 10 ms later.
 * Clicked items are marked read through the ReadTracker that NewsListPresenter holds, and reads
 * not yet flushed are flushed when the view is destroyed. Loaded news is passed to
 * AutoLocationManager with the adapter. The fragment must be hosted by MainActivity, since several
 * methods cast getActivity to it.
 */
package com.belvalin.mvp.ui.main.newslist.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.presenter.NewsListPresenter;
import com.belvalin.mvp.ui.main.newslist.presenter.a.ReadTracker;
import com.belvalin.utils.helper.AutoLocationManager;

import java.util.Iterator;

public class ForUNewsFragment extends NewsListFragment {

    private boolean refreshPending = false;

    private void scheduleForYouRefresh() {
        // Both flags are cleared before the delay, so another stopRefreshing before the fetch
        // schedules nothing more.
        this.refreshPending = false;
        ((MainActivity) getActivity()).isLoginPending = false;
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ForUNewsFragment.this.fetchNews();
            }
        }, 10L);
    }

    @Override
    protected void onItemClick(NewsItem item) {
        super.onItemClick(item);
        // Marks the item read after the inherited click handling has opened it.
        getReporter().markRead(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Reads are flushed here unless the tracker reports they already were.
        if (!getReporter().wasFlushed()) {
            getReporter().flushReads();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Read before super.onResume, which may schedule the presenter attach.
        this.refreshPending = ((MainActivity) getActivity()).isLoginPending;
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (getActivity() != null) {
            this.refreshPending = ((MainActivity) getActivity()).isLoginPending;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void stopRefreshing() {
        super.stopRefreshing();
        if (this.refreshPending) {
            scheduleForYouRefresh();
        }
    }

    @Override
    public void onNewsLoaded() {
        super.onNewsLoaded();
        // Once the For-you list has news, AutoLocationManager locates the user or shows the
        // location card in it.
        AutoLocationManager.getInstance().onChannelShown(getActivity(), category, adapter);
        adapter.notifyChanged();
    }

    private ReadTracker getReporter() {
        return NewsListPresenter.getReporter();
    }

    public void markSeen() {
        // Sets hasComments on each item that is not playable and has non-empty content, then
        // redraws the whole list.
        Iterator i = (adapter.getItems()).iterator();

        while (i.hasNext()) {
            NewsItem newsItem = (NewsItem) i.next();
            if (!newsItem.isPlayable() && !TextUtils.isEmpty(newsItem.getContent())) {
                newsItem.hasComments = true;
            }
        }
        adapter.notifyChanged();
    }
}
