/*
 * Returns the cover URL of the adapter's last item, stepping back past topic or type-2 items when
 * skipPromoted is set.
 */
package com.belvalin.mvp.ui.main.newslist.presenter.a;

import com.belvalin.beans.NewsItem;
import com.belvalin.newslist.adapter.NewsItemAdapter;

public class TitleProvider {

  NewsItemAdapter adapter;

  private boolean skipPromoted = false;

  public TitleProvider(NewsItemAdapter adapter, boolean skipPromoted) {
    this.adapter = adapter;
    this.skipPromoted = skipPromoted;
  }

  private NewsItem findVisibleItem(int i) {
    if (adapter == null) {
      return null;
    }
    int size = adapter.getItems().size();
    if (i < 0 || size < i) {
      return null;
    }
    NewsItem newsItem = (NewsItem) adapter.getItem(i);
    // With skipPromoted false, any item is returned; otherwise topic or type-2 items recurse to
    // the previous index until a fitting item, a null item or index -1 ends the search.
    if (newsItem == null || !newsItem.isTopic() && newsItem.type != 2 || !skipPromoted) {
      return newsItem;
    }
    return findVisibleItem(i - 1);
  }

  public String getLastTitle() {
    if (adapter == null) {
      return "";
    }
    int size = adapter.getItems().size() - 1;
    if (size < 0) {
      return "";
    }
    NewsItem newsItem = findVisibleItem(size);
    // Returns an empty string when there is no adapter, the list is empty or no item is found.
    return newsItem != null ? newsItem.coverUrl : "";
  }
}
