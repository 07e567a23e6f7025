package com.belvalin.feed;

import android.support.v7.widget.LinearLayoutManager;
import android.widget.TextView;

import com.belvalin.api.ApiFactory;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.listener.ActionListener;
import com.belvalin.mvp.base.NewsPresenter2;
import com.belvalin.mvp.ui.main.newslist.fragments.NewsListFragment;
import com.belvalin.mvp.ui.main.newslist.presenter.a.RefreshTimer;
import com.belvalin.network.ApiError;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The tab first shows what it kept from an earlier refresh; pulling it down asks the
 * server again, puts the new article on top with a "read up to here" divider above the old ones
 * and tells how many are new; tapping the divider refreshes again and goes back to the top.
 */
public class PullToRefreshTest extends FeedTestBase {

    @Test
    public void pullFetchesNewerArticlesAboveTheDividerAndTapRefreshes() {
        // Opening the tab must show the cache without asking the server. It can only do that if
        // the two articles are already kept and the category is marked refreshed.
        keepOlderHalfOf("world");

        final NewsListFragment fragment = new NewsListFragment();
        show(fragment, "world");
        List<NewsItem> cached = waitForNews(fragment, 2);
        assertEquals(2, cached.size());
        // No request yet proves the two rows came from what was kept.
        assertEquals(0, FeedTestSupport.requests("categories/world/articles/next/").size());

        // what the pull gesture ends in
        fragment.getRecyclerView().setRefreshing(true);
        // Four rows after the pull: the new article, the divider, then the two kept ones.
        final List<NewsItem> after = waitForNews(fragment, 4);

        final int asked = FeedTestSupport.requests("categories/world/articles/next/").size();
        assertTrue(asked >= 1);
        // Position 1 is the divider row, type 4, titled with no_news.
        assertEquals(4, after.get(1).getType());
        assertEquals(BelvaLinApp.getInstance().getString(R.string.no_news), after.get(1).title);
        // The kept articles stay below the divider in their old order.
        assertEquals(cached.get(0).id, after.get(2).id);
        assertEquals(cached.get(1).id, after.get(3).id);
        TextView tip = (TextView) fragment.getView().findViewById(R.id.m9);
        // The tip counts new articles; one arrived here.
        assertEquals(String.format(BelvaLinApp.getInstance().getString(R.string.ei), 1), tip.getText().toString());

        // Row 1 is the divider; tapping it starts the second refresh.
        rowAt(fragment.getRecyclerView(), 1).itemView.performClick();
        FeedTestSupport.waitUntil("the tap refresh", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A request beyond those counted after the pull shows the tap reached the server.
                return FeedTestSupport.requests("categories/world/articles/next/").size() > asked
                        && !fragment.getRecyclerView().w();
            }
        });
        // Gives the scroll back to the top time to finish before positions are read.
        FeedTestSupport.settle(100);
        LinearLayoutManager manager = (LinearLayoutManager) fragment.getRecyclerView().getLayoutManager();
        // At most 1, so either the new article or the divider may be the first row shown.
        assertTrue(manager.findFirstVisibleItemPosition() <= 1);
        assertEquals(BelvaLinApp.getInstance().getString(R.string.et), tip.getText().toString());
    }

    /** Keeps the two older articles of the category as an earlier refresh would have, just now. */
    private static void keepOlderHalfOf(String category) {
        final AtomicReference<List> loaded = new AtomicReference<>();
        ApiFactory.createArticleLoader().loadMore(-1, category, new ActionListener() {
            @Override
            public void handle(ApiError error, Object data) {
                loaded.set((List) data);
            }
        });
        FeedTestSupport.waitUntil("the category's articles", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded.get() != null;
            }
        });
        List<NewsItem> all = loaded.get();
        // The last two of the loaded list are the older half. The server must return at least two
        // articles, or subList throws.
        NewsPresenter2.newInstance().saveNewsList(all.subList(all.size() - 2, all.size()));
        // Marked refreshed just now, so opening the tab shows the cache instead of refreshing at
        // once.
        new RefreshTimer().markRefreshed(BelvaLinApp.getInstance(), category);
        FeedTestSupport.settle(300);
        // Clears what the server saw while loading, so the request counts asserted later start
        // from the tab alone.
        FeedTestSupport.server.reset();
    }
}
