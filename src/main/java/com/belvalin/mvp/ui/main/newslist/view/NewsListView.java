/*
 * Declares the operations a news list screen exposes to callers: showing items, empty and error
 * states, loading and refresh indicators, load-more results, scrolling to the top, and access to
 * the list adapter.
 */
package com.belvalin.mvp.ui.main.newslist.view;

import com.belvalin.mvp.view.NewsView;
import com.belvalin.newslist.adapter.NewsItemAdapter;

import java.util.List;

/**
 * Interface for news list view
 * Follow MVP patterns.
 */

public interface NewsListView extends NewsView {
    void scrollToTopAfterRefresh();

    void setGotoTopVisibility(int visibility);
    void showLoadMoreError(int code);
    void showNews(List items);
    NewsItemAdapter getAdapter();

    void showEmpty();
    void showError();
    void hideLoading();
    void stopRefreshing();

    void onLoadMoreComplete();
    void fetchNews();
    void loadCachedWeather();
    void showGifOrList(int showWhat);
    void showNewsCount(int count);
    void onTopNewsUpdated();
}
