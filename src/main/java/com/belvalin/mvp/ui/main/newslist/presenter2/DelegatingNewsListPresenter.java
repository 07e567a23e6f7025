/*
 * Implements loadNews by passing the request straight to the loader's loadMore, with no local
 * caching or preloading.
 */
package com.belvalin.mvp.ui.main.newslist.presenter2;

import com.belvalin.listener.ActionListener;
import com.belvalin.api.ArticleLoader;

/**
 * Loads news directly from the loader.
 */

public class DelegatingNewsListPresenter extends BaseNewsListPresenter {
    public DelegatingNewsListPresenter(ArticleLoader repository) {
        super(repository);
    }

    @Override
    public void loadNews(long time, String apiCategory, ActionListener listener) {
        // The listener receives whatever the loader reports, unchanged.
        repository.loadMore(time, apiCategory, listener);
    }
}
