package com.belvalin.mvp.ui.main.newslist.presenter.a;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvalin.mvp.ui.main.newslist.view.NewsListView;
import com.belvalin.utils.DeviceUtils;

/**
 * Shows or hides the go-to-top button based on the accumulated scroll offset measured against one
 * screen height.
 */
public class ScrollToggler {
  NewsListView listener;
  int screenHeight;
  int scrollOffset;

  private boolean isScrolledPastThird(RecyclerView recyclerView) {
    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    return layoutManager.findFirstVisibleItemPosition() > 3;
  }

  private boolean shouldShowGotoTop(RecyclerView recyclerView, int dy) {
    // Shows the go-to-top button on a fast upward scroll (more than 30 px) once past one screen,
    // with the layout manager's first visible item position more than 3.
    return dy < -30 && scrollOffset > screenHeight && isScrolledPastThird(recyclerView);
  }

  private boolean shouldHideGotoTop(RecyclerView recyclerView, int dy) {
    // Hides the go-to-top button on a downward scroll over 30 px, or within the first screen.
    return dy > 30 ||
        scrollOffset < screenHeight ||
        !isScrolledPastThird(recyclerView);
  }

  public void clearListener() {
    listener = null;
  }

  public void init(Context context, NewsListView home) {
    this.listener = home;
    screenHeight = DeviceUtils.getScreenSize(context).y;
  }

  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    if (listener == null) {
      return;
    }
    // Running total of dy since init. It is never reset in this class.
    scrollOffset += dy;
    if (shouldShowGotoTop(recyclerView, dy)) {
      listener.setGotoTopVisibility(View.VISIBLE);
    } else if (shouldHideGotoTop(recyclerView, dy)) {
      listener.setGotoTopVisibility(View.GONE);
    }
  }
}
