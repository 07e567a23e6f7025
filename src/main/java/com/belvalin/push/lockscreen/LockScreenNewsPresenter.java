/*
 * Chooses which news item, if any, to show on the lock screen and starts LockScreenActivity with
 * it. start loads all stored hot news into a shared list. It then picks the first unselected item
 * without hasVideo whose hoursBetween value is at most 1. If no item matches, it asks the
 * quick-read store for its top item. If the store has none, it picks such a hot item whose value
 * is above 1. Each stage runs only when both config switches are on.
 */
package com.belvalin.push.lockscreen;

import android.content.Context;
import android.content.Intent;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.AppConfig;
import com.belvalin.config.DynamicConfig;
import com.belvalin.mvp.base.NewsItemPresenter;
import com.belvalin.mvp.ui.main.newslist.utils.time.BaseTimeFormatter;
import com.belvalin.quickread.store.QuickReadPresenter2;
import com.belvalin.utils.CollectionUtils;
import com.belvalin.utils.Logger;
import com.simple.database.listener.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class LockScreenNewsPresenter {

    private QuickReadPresenter2 quickNewsPresenter = null;
    private NewsItemPresenter hotNewsModel = null;

    /**
     * Static, so it is shared by all instances. It is cleared and refilled on each loadHotNews,
     * and the quick-news fallback reuses it.
     */
    private static final List pendingNews = new ArrayList();

    public LockScreenNewsPresenter() {
        quickNewsPresenter = new QuickReadPresenter2();
        hotNewsModel = new NewsItemPresenter();
    }

    private void loadHotNews() {
        if (canShowLockScreen()) {
            pendingNews.clear();

            hotNewsModel.loadAll(new ResultCallback<List<NewsItem>>() {
                @Override public void onResult(List<NewsItem> newsItems) {
                    if (CollectionUtils.isNotEmpty(newsItems)) {
                        pendingNews.addAll(newsItems);
                    }

                    NewsItem hotNews = findAvailableNews(true);

                    if (hotNews == null) {
                        showQuickNews();
                    } else {
                        launchLockScreen(hotNews, true);
                    }
                }
            });
        }
    }

    /**
     * Returns the first matching item in list order, or null. A match gets hasVideo set and is
     * saved, which excludes it from later picks. expireTime is converted from seconds to
     * milliseconds before hoursBetween is called: for example, 3600 becomes 3600000.
     */
    private NewsItem findAvailableNews(boolean isHotNews) {
        NewsItem newsItem = null;

        for (Object o : pendingNews) {
            newsItem = (NewsItem) o;
            long createTime = newsItem.expireTime * 1000L;
            int hours = BaseTimeFormatter.hoursBetween(System.currentTimeMillis(), createTime);

            Logger.logError("LockScrNewsPresenter", "findAvailableNews: " + hours);

            if (isHotNews) {
                if (hours <= 1 && !newsItem.selected && !newsItem.hasVideo) {
                    newsItem.hasVideo = true;
                    hotNewsModel.updateNews(newsItem);
                    break;
                }
            } else {
                if (hours > 1 && !newsItem.selected && !newsItem.hasVideo) {
                    newsItem.hasVideo = true;
                    hotNewsModel.updateNews(newsItem);
                    break;
                }
            }

            // Cleared on each miss, so a loop that ends without a break returns null rather than
            // the last item.
            newsItem = null;
        }

        return newsItem;
    }

    private void showQuickNews() {
        if (canShowLockScreen()) {
            // A top quick item is shown and then deleted from its store. When there is none, a hot
            // item outside the one-hour window is shown instead.
            quickNewsPresenter.fetchTopNews(new ResultCallback<NewsItem>() {
                @Override public void onResult(NewsItem newsItem) {
                    if (newsItem != null) {
                        launchLockScreen(newsItem, false);
                        quickNewsPresenter.deleteById(newsItem.id);
                    } else {
                        NewsItem hotNews = findAvailableNews(false);
                        if (hotNews != null) {
                            launchLockScreen(hotNews, true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Started from the application context, so FLAG_ACTIVITY_NEW_TASK is needed.
     * FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps the activity out of the recents list. Exceptions
     * are printed, not thrown.
     */
    private void launchLockScreen(NewsItem newsItem, boolean isHotNews) {
        try {
            Context context = BelvaLinApp.getInstance();
            Intent intent = new Intent(context, LockScreenActivity.class);
            intent.putExtra("news", newsItem);
            intent.putExtra("HOT", isHotNews);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            );
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean canShowLockScreen() {
        return AppConfig.getInstance().isShowScreenNews()
                && DynamicConfig.getInstance().isLockScreenNews();
    }

    public void start() {
        loadHotNews();
    }
}
