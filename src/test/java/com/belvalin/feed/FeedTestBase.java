package com.belvalin.feed;

import android.app.Fragment;

import com.aspsine.irecyclerview.XRecyclerView;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment;
import com.belvalin.utils.helper.ClickGuard;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The stand-in server for the whole class, fresh server data and tables for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FeedTestBase {

    @BeforeClass
    public static void startServer() {
        FeedTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        FeedTestSupport.stopServer();
    }

    @Before
    public void resetState() {
        FeedTestSupport.resetState();
        ClickGuard.lastClickTime = 0;
    }

    protected ActivityController<FeedTestSupport.HostActivity> show(Fragment fragment, String category) {
        return FeedTestSupport.host(fragment, category);
    }

    /** Waits for the list to show at least this many news (skeleton cards aside). */
    protected List<NewsItem> waitForNews(final BaseNewsListFragment fragment, final int atLeast) {
        FeedTestSupport.waitUntil(atLeast + " news in the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.getAdapter() != null
                        && FeedTestSupport.shownNews(fragment.getAdapter().getItems()).size() >= atLeast;
            }
        });
        return FeedTestSupport.shownNews(fragment.getAdapter().getItems());
    }

    /** The row holder of the adapter item at this position (the list's first row is its refresh header). */
    protected static android.support.v7.widget.RecyclerView.ViewHolder rowAt(XRecyclerView list, int itemPosition) {
        FeedTestSupport.layoutAll(list);
        return list.findViewHolderForAdapterPosition(itemPosition + 1);
    }
}
