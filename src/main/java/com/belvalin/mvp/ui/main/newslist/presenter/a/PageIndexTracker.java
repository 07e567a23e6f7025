/*
 * Computes the order value for the next page of news items from the ends of the adapter: one below
 * the last item's order for pages served locally, one above the first item's order otherwise. It
 * also keeps a counter that is seeded once from those items.
 */
package com.belvalin.mvp.ui.main.newslist.presenter.a;

import com.belvalin.beans.NewsItem;
import com.belvalin.newslist.adapter.NewsItemAdapter;

import java.util.concurrent.atomic.AtomicInteger;

public class PageIndexTracker {

  private AtomicInteger indexCounter = new AtomicInteger(Integer.MIN_VALUE);

  private int firstItemValue(NewsItemAdapter adapter) {
    if (adapter != null && adapter.getItems().size() > 0) {
      NewsItem newsItem = (NewsItem) adapter.getLastItem();
      return newsItem != null ? newsItem.order : 0;
    }
    return 0;
  }

  private int lastItemValue(NewsItemAdapter adapter) {
    if (adapter != null && adapter.getItems().size() > 0) {
      NewsItem newsItem = (NewsItem) adapter.getFirstItem();
      return newsItem != null ? newsItem.order : 0;
    }
    return 0;
  }

  private void initCounter(NewsItemAdapter adapter, boolean servedFromLocal) {
    // Seeds only while the counter is still MIN_VALUE; a null or empty adapter leaves it there,
    // and the next check turns it into 0.
    if (indexCounter.get() == Integer.MIN_VALUE && adapter != null && adapter.getItems().size() > 0) {
      if (servedFromLocal) {
        indexCounter.set(((NewsItem) adapter.getLastItem()).order);
      } else {
        indexCounter.set(((NewsItem) adapter.getFirstItem()).order);
      }
    }

    if (indexCounter.get() == Integer.MIN_VALUE) {
      indexCounter.set(0);
    }
  }

  public int nextIndex(NewsItemAdapter adapter, boolean servedFromLocal) {
    initCounter(adapter, servedFromLocal);
    // Example: served locally with last item order 50 gives 49; remote with first item order 50
    // gives 51; an empty adapter gives -1 or 1.
    return servedFromLocal ? firstItemValue(adapter) - 1 : lastItemValue(adapter) + 1;
  }

  public void increment() {
    indexCounter.incrementAndGet();
  }
}
