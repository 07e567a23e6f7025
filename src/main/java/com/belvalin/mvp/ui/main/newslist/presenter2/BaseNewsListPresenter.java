/*
 * Holds the ArticleLoader shared by news list presenters and forwards setLoading to the loader's
 * local mode.
 */
package com.belvalin.mvp.ui.main.newslist.presenter2;

import com.belvalin.api.ArticleLoader;

/**
 * Base for news list presenters backed by an {@link ArticleLoader}.
 */

public abstract class BaseNewsListPresenter implements NewsListPresenterContract {
    protected ArticleLoader repository;

    public BaseNewsListPresenter(ArticleLoader repository) {
        this.repository = repository;
    }

    @Override
    public void setLoading(boolean loading) {
        // With a null loader, setLoading does nothing instead of throwing.
        if (repository != null) {
            repository.setLocalMode(loading);
        }
    }
}
