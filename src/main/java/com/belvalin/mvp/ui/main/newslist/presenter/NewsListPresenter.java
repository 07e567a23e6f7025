package com.belvalin.mvp.ui.main.newslist.presenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.belvalin.beans.NewsItem;
import com.belvalin.listener.ActionListener;
import com.belvalin.mvp.ui.main.newslist.presenter.a.PageIndexTracker;
import com.belvalin.mvp.ui.main.newslist.presenter.a.ReadTracker;
import com.belvalin.mvp.ui.main.newslist.presenter.a.RefreshTimer;
import com.belvalin.mvp.ui.main.newslist.presenter.a.ScrollToggler;
import com.belvalin.mvp.ui.main.newslist.presenter.a.TitleProvider;
import com.belvalin.mvp.ui.main.newslist.view.NewsListView;
import com.belvalin.network.ApiError;
import com.belvalin.newslist.adapter.NewsItemAdapter;
import com.belvalin.offline.OfflineStorage;
import com.belvalin.utils.CollectionUtils;
import com.simple.database.listener.ResultCallback;

import java.util.List;

/**
 * Drives a category list: shows the cached page first, refreshes from the server through
 * NewsPresenter2 (preload store or direct loader), appends older pages by read_tag, has
 * ListAdPresenter fill each page's ad slots and keeps the go-to-top button and the For You click
 * report in step.
 */
public class NewsListPresenter extends BaseNewsPresenter {

    /**
     * Clicks on For You items, reported once per session; NewsPreloader resets it at session end.
     */
    private static ReadTracker ctrReporter = new ReadTracker();

    private RefreshTimer refreshTimer = new RefreshTimer();
    private PageIndexTracker pageIndexTracker = new PageIndexTracker();
    private ScrollToggler scrollToggler = new ScrollToggler();
    private ListAdPresenter adPresenter = new ListAdPresenter();
    private boolean tapRefresh = false;
    private boolean localNews = false;

    /**
     * A refresh puts only the articles the list does not show yet above it.
     */
    public NewsListPresenter() {
        removeExistEnabled = true;
    }

    public static void resetCTR() {
        ctrReporter.reset();
    }

    public static ReadTracker getReporter() {
        return ctrReporter;
    }

    @Override
    public void attach(Context context, NewsListView view) {
        super.attach(context, view);
        newsCache.setPreloadEnabled(localNews);
        scrollToggler.init(context, view);
        adPresenter.attach(context, view);
    }

    @Override
    public void detach() {
        scrollToggler.clearListener();
        adPresenter.detach();
        super.detach();
    }

    private NewsListView listView() {
        return (NewsListView) getView();
    }

    /**
     * Local news sends the category as the city of the local feed.
     */
    public void setLocalNews(boolean localNews) {
        this.localNews = localNews;
        if (newsCache != null) {
            newsCache.setPreloadEnabled(localNews);
        }
    }

    /**
     * The next refresh came from the "tap to refresh" divider; the list goes back to its top when
     * it arrives.
     */
    public void setTapRefresh(boolean tapRefresh) {
        this.tapRefresh = tapRefresh;
    }

    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        scrollToggler.onScrolled(recyclerView, dx, dy);
    }

    /**
     * Shows the cached page of the category, then has the view fetch from the server when the
     * cache is empty, the last refresh is 10 minutes old or a refresh is asked for.
     */
    public void showNews(final String category, final boolean refresh) {
        if (getView() == null) {
            return;
        }
        setCategory(category);
        newsCache.loadChannel(category, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                onCacheLoaded(category, refresh, (List) result);
            }
        });
    }

    private void onCacheLoaded(String category, boolean refresh, List cached) {
        if (getView() == null) {
            return;
        }
        boolean hasCache = CollectionUtils.isNotEmpty(cached);
        if (hasCache) {
            getDataSource().resetIfPlaceholders();
            appendNewsList(cached);
            adPresenter.requestNativeAdForCacheNews(category, cached);
            trackForYouItems();
            listView().showError();
            listView().onNewsLoaded();
            listView().loadCachedWeather();
        }
        if (!hasCache || refresh || refreshTimer.shouldRefresh(getContext(), category)) {
            listView().fetchNews();
        } else {
            listView().stopRefreshing();
        }
    }

    /**
     * One refresh at a time; a refresh asked for while one runs only stops the spinner.
     */
    public void fetchNewsFromServer(final String category) {
        if (getView() == null) {
            return;
        }
        if (!loadingFlag.compareAndSet(false, true)) {
            listView().stopRefreshing();
            return;
        }
        listView().onRefreshStart();
        newsCache.refresh(category, new ActionListener() {
            @Override
            public void handle(ApiError error, Object data) {
                onServerNews(category, error, (List) data);
            }
        });
    }

    private void onServerNews(String category, ApiError error, List list) {
        loadingFlag.set(false);
        if (getView() == null) {
            return;
        }
        NewsListView view = listView();
        if (CollectionUtils.isNotEmpty(list)) {
            refreshTimer.markRefreshed(getContext(), category);
            getDataSource().resetIfPlaceholders();
            int group = pageIndexTracker.nextIndex(getDataSource(), false);
            for (Object o : list) {
                ((NewsItem) o).order = group;
            }
            pageIndexTracker.increment();
            newsCache.saveNewsList(list);
            onNewsLoaded(list);
            adPresenter.requestNativeAd(category, list, false);
            // prepareNewsList moves the "read up to here" divider without notifying the adapter.
            getDataSource().notifyChanged();
            trackForYouItems();
            view.onNewsLoaded();
        } else if (error != null) {
            view.showLoadMoreError(-1);
        } else {
            view.showNewsCount(0);
        }
        view.onRefreshComplete();
        if (tapRefresh) {
            tapRefresh = false;
            view.scrollToTopAfterRefresh();
        }
        view.stopRefreshing();
    }

    /**
     * Load more: asks for the page older than the last item's seq_id (read_tag).
     */
    public void loadOlderNews(String category) {
        if (getView() == null) {
            return;
        }
        String readTag = new TitleProvider(getDataSource(), true).getLastTitle();
        newsCache.loadNews(category, readTag, new ActionListener() {
            @Override
            public void handle(ApiError error, Object data) {
                onOlderNews(error, (List) data);
            }
        });
    }

    private void onOlderNews(ApiError error, List list) {
        if (getView() == null) {
            return;
        }
        NewsListView view = listView();
        view.onLoadMoreComplete();
        if (CollectionUtils.isNotEmpty(list)) {
            int group = pageIndexTracker.nextIndex(getDataSource(), true);
            for (Object o : list) {
                ((NewsItem) o).order = group;
            }
            appendNewsList(list);
            adPresenter.requestNativeAd(category, list, true);
            trackForYouItems();
        } else {
            view.showLoadMoreError(error != null ? -1 : 0);
        }
    }

    /**
     * Puts the offline-downloaded articles of the downloaded channels at the top of this list.
     */
    public void loadOfflineNewsManually() {
        if (getView() == null) {
            return;
        }
        newsCache.loadOffline(OfflineStorage.getInstance().getDownloadedChannels(getContext()), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                onOfflineNews((List) result);
            }
        });
    }

    private void onOfflineNews(List list) {
        if (getView() == null || CollectionUtils.isNullOrEmpty(list)) {
            return;
        }
        for (Object o : list) {
            ((NewsItem) o).channel = category;
        }
        getDataSource().resetIfPlaceholders();
        onNewsLoaded(list);
        getDataSource().notifyChanged();
        listView().showError();
        listView().scrollToTopAfterRefresh();
    }

    private void trackForYouItems() {
        NewsItemAdapter adapter = getDataSource();
        if ("rec".equals(category) && adapter != null) {
            ctrReporter.setItems(adapter.getItems());
        }
    }
}
