/*
 * Loads hot news for a HotNewsView from two sources: the local store through fetchHotNews, which
 * delivers with online false, and the network digest through fetchHotNewsOnline, which delivers
 * with online true and then overwrites the store when the fetch succeeds. Both callbacks skip the
 * view once it has detached. Read-state changes from the view go back to the same store through
 * updateReadStatus.
 */
package com.belvalin.mvp.ui.hot.presenter;

import com.belvalin.beans.NewsItem;
import com.belvalin.listener.ActionListener;
import com.belvalin.mvp.base.NewsItemPresenter;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.hot.view.HotNewsView;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ArticleLoader;
import com.simple.database.listener.ResultCallback;

import java.util.List;

public class HotNewsPresenter extends BasePresenter {

  private ArticleLoader onlineApi = ApiFactory.getArticleLoader();
  private NewsItemPresenter cacheStore = new NewsItemPresenter();

  public void fetchHotNews() {
    cacheStore.loadAll(new ResultCallback() {
      @Override
      public void onResult(Object result) {
        onCachedLoaded((List) result);
      }

      public void onCachedLoaded(List newsItems) {
        if (getView() != null) {
          ((HotNewsView) getView()).showHotNews(newsItems, false);
        }
      }
    });
  }

  public void fetchHotNewsOnline() {
    onlineApi.loadDigest(new ActionListener() {
      @Override
      public void handle(ApiError error, Object result) {
        onOnlineLoaded(error, (List) result);
      }

      // The view is updated before the cache is replaced, and the cache is replaced even when no
      // view is attached; a failed fetch leaves the cache untouched.
      public void onOnlineLoaded(ApiError error, List newsCards) {
        if (getView() != null) {
          ((HotNewsView) getView()).showHotNews(newsCards, true);
        }
        if (error == null && newsCards != null) {
          cacheStore.replaceNews(newsCards);
        }
      }
    });
  }

  public void updateReadStatus(NewsItem newsItem) {
    // Called from the list's click handler after the item's selected flag is set, so the store
    // receives the read item.
    cacheStore.updateNews(newsItem);
  }

}
