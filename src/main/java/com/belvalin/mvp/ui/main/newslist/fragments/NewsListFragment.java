/*
 * The base category news list. onCreateView reads the category from the "category" argument and
 * starts a timer; onDestroyView adds the elapsed whole seconds to CategoryDurationTracker. Loading
 * goes through NewsListPresenter via onResumeHook: refresh and fetchNews request server news,
 * loadMore requests older news unless offline, and tryRefresh shows news for the category.
 * refreshCategory uses isRefreshing to block overlapping refreshes; onRefreshComplete clears it. A
 * scroll listener queues handler message 456 three seconds after scrolling goes idle while the
 * go-to-top button is shown, and cancels it on any other state.
 */
package com.belvalin.mvp.ui.main.newslist.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.beans.NewsItem;
import com.belvalin.cache.NewsPreloader;
import com.belvalin.event.NewsItemRequest;
import com.belvalin.event.Result;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.newslist.presenter.NewsListPresenter;
import com.belvalin.network2.NetworkManager;
import com.belvalin.utils.CategoryDurationTracker;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.helper.ToastUtils;

import de.greenrobot.event.EventBus;

public class NewsListFragment extends BaseNewsListFragment {

    private long startTimeMillis;

    /**
     * Passed to showNews in tryRefresh. Nothing in this class changes it, so subclasses decide
     * whether cached news is used.
     */
    protected boolean loadFromCache = false;

    /**
     * Set when refreshCategory starts a fetch and cleared in onRefreshComplete.
     */
    private boolean isRefreshing = false;

    @Override
    protected boolean isNotSameCategory(NewsItemRequest request) {
        // No request counts as another category.
        return false;
    }

    @Override
    protected void initContent() {
        presenter = new NewsListPresenter();
    }

    @Override
    protected void tryRefresh() {
        super.tryRefresh();
        // After the parent's refresh, asks the presenter to show this category, honouring
        // loadFromCache.
        onResumeHook().showNews(category, loadFromCache);
    }

    private boolean attachPresenterDelayed() {
        boolean hasNetwork = true;
        // Returns false and shows a tip only when the presenter reports no network and
        // NetworkManager is not in offline mode. Offline mode counts as usable.
        if (!presenter.hasNetwork() && !NetworkManager.getInstance().isOffline()) {
            showTip(buildTipText(-1));
            hasNetwork = false;
        }
        return hasNetwork;
    }

    /**
     * Runs on a click on a type-4 item: shows the refresh spinner, flags a tap refresh on the
     * presenter and scrolls to the top.
     */
    private void postResetEvent() {
        recyclerView.setRefreshing(true);
        onResumeHook().setTapRefresh(true);
        scrollToTop();
    }

    private void showNoData() {
        // Queues message 456 for 3000 ms later; the scroll listener removes it on any non-idle
        // state.
        handler.sendMessageDelayed(handler.obtainMessage(456), 3000);
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        // Clearing the flag lets refreshCategory start another refresh.
        isRefreshing = false;
        NewsPreloader.getInstance().flushLater();
        EventBus.getDefault().post(Result.ofCode(2));
    }

    public void refreshCategory(String fetchCategory) {
        // The network check comes last, so its tip appears only when the view exists, w() is false
        // and no refresh is running.
        if (recyclerView != null && !recyclerView.w() && !isRefreshing && attachPresenterDelayed()) {
            ensureVisibleContent();
            isRefreshing = true;
            scrollToTop();
            stopLoadMore();
            fetchServerNews(fetchCategory);
        }
    }

    protected String showScrollBarDelayed() {
        Bundle bundle = getArguments();
        // Returns an empty string when there are no arguments or no "category" key.
        return bundle != null ? bundle.getString("category", "") : "";
    }

    protected void fetchServerNews(String fetchCategory) {
        onResumeHook().fetchNewsFromServer(fetchCategory);
    }

    protected NewsListPresenter onResumeHook() {
        return (NewsListPresenter) presenter;
    }

    @Override
    protected void onItemClick(NewsItem newsData) {
        if (newsData != null) {
            // Types 4, 17 and 30 have their own handling; every other type opens the detail page.
            // A null item is ignored.
            if (newsData.getType() == 4) {
                postResetEvent();
            } else if (newsData.getType() == 17) {
                installApp(newsData);
            } else if (newsData.getType() == 30) {
                openSpecialNews(newsData);
            } else {
                openDetail(newsData);
            }
        }
    }

    @Override
    protected void initRecyclerView(View rootView) {
        super.initRecyclerView(rootView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && gotoTopButton.isShown()) {
                    showNoData();
                } else {
                    handler.removeMessages(456);
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Scroll deltas reach the presenter only while no load-more is in progress.
                if (!isLoadingMore && view != null) {
                    onResumeHook().onScrolled(view, dx, dy);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Goes through fetchServerNews, so subclass overrides, such as the city-key substitution,
        // apply to pull-to-refresh.
        fetchServerNews(category);
    }

    @Override
    public void fetchNews() {
        super.fetchNews();
        // Calls the presenter directly, so a fetchServerNews override does not change the category
        // used here.
        onResumeHook().fetchNewsFromServer(category);
    }

    /** Hook for lists that show an election card above the news; the plain list has none. */
    public void loadElectionData() {
    }

    public void removeForUItem() {
        // Loads offline news through the presenter.
        onResumeHook().loadOfflineNewsManually();
    }

    @Override
    public void loadMore() {
        super.loadMore();
        // Without a connection, a toast is shown and load-more completes at once. Otherwise
        // isLoadingMore is set, which also stops onScrolled forwarding while it stays set.
        if (!DeviceUtils.isNetworkConnected(getActivity().getApplicationContext())) {
            ToastUtils.showShortToast(getActivity(), R.string.eu);
            onLoadMoreComplete();
        } else {
            isLoadingMore = true;
            onResumeHook().loadOlderNews(category);
        }
    }

    @Override
    public void onLoadMoreComplete() {
        super.onLoadMoreComplete();
        NewsPreloader.getInstance().flushLater();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The category is set before the parent builds the view, so view setup already sees it.
        this.category = showScrollBarDelayed();
        startTimeMillis = System.currentTimeMillis();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        long timeDuration = System.currentTimeMillis() - startTimeMillis;
        // Transform milliseconds to seconds
        int seconds = (int) (timeDuration / 1000);
        CategoryDurationTracker.addDuration(category, seconds);
        super.onDestroyView();
    }
}
