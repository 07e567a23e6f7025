/*
 * Collects items marked read from the current item snapshot and reports them in one batch with the
 * first item's channel and the snapshot size. It then clears the batch and sets a flushed flag,
 * which reset clears.
 */
package com.belvalin.mvp.ui.main.newslist.presenter.a;

import com.belvalin.beans.NewsItem;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.LogApi;
import com.belvalin.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ReadTracker {

  List items;

  private List pendingReads = new ArrayList();

  private LogApi newsApi = ApiFactory.createLogApi();

  private boolean flushed = false;

  public void flushReads() {
    if (items == null || pendingReads.size() == 0) {
      return;
    }
    newsApi.reportClickedArticles(((NewsItem) items.get(0)).channel, items.size(), pendingReads);
    flushed = true;
    pendingReads.clear();
  }

  public void markRead(NewsItem newsItem) {
    // Items outside the latest snapshot are ignored, as is every item marked before setItems
    // receives a non-empty list.
    if (newsItem != null && items != null && items.contains(newsItem)) {
      pendingReads.add(newsItem);
    }
  }

  public void setItems(List items) {
    // A null or empty list keeps the previous snapshot.
    if (!CollectionUtils.isNullOrEmpty(items)) {
      this.items = new ArrayList(items);
    }
  }

  public boolean wasFlushed() {
    return flushed;
  }

  public void reset() {
    this.flushed = false;
  }
}
