package com.belvalin.mvp.ui.search.presenter;

import com.belvalin.api.ApiFactory;
import com.belvalin.api.ArticleLoader;
import com.belvalin.api.MediaApi;
import com.belvalin.listener.ActionListener;
import com.belvalin.listener.EventHandler;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.search.result.SearchResultCallback;
import com.belvalin.network.ApiError;

import java.util.List;

/**
 * Searches news by keyword and media by name. Requests are tagged with their keyword, so a
 * cancel drops the pending search for that keyword.
 */
public class SearchNewsPresenter extends BasePresenter<SearchResultCallback> {

    private ArticleLoader articleLoader = ApiFactory.createArticleLoader();
    private MediaApi mediaApi = ApiFactory.createMediaApi();
    private boolean isRefresh;
    private boolean isLoadMore;

    /**
     * These flags are read only when fetchNewsWithWords is next called. A request already sent
     * keeps the values it started with.
     */
    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public void setIsLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    public void fetchNewsWithWords(String keyword, String oid, String where, String size, String offset) {
        // The flags are taken now, so the page is delivered with the mode it was asked for.
        final boolean refresh = isRefresh;
        final boolean loadMore = isLoadMore;
        articleLoader.searchWords(keyword, oid, where, size, offset, new ActionListener<List>() {
            @Override
            public void handle(ApiError error, List result) {
                // The view may have gone while the request ran. The result is then dropped.
                if (getView() != null) {
                    getView().onResultPage(result, refresh, loadMore);
                }
            }
        });
    }

    public void cancelFetchNewsWithWords(String keyword) {
        // Cancels by tag, so the keyword must be the same string passed to fetchNewsWithWords.
        articleLoader.cancelRequest(keyword);
    }

    public void fetchMediaWithKeywords(String keyword) {
        // The error is not checked: whatever result arrives goes to the view as is. Unlike news
        // search, no refresh or load-more mode goes with it.
        mediaApi.searchMedias(keyword, new EventHandler<List>() {
            @Override
            public void handle(ApiError error, List result) {
                if (getView() != null) {
                    getView().onResult(result);
                }
            }
        });
    }

    public void cancelFetchMediaWithKeywords(String keyword) {
        mediaApi.cancelRequests(keyword);
    }
}
