package com.belvalin.feed;

import android.app.Fragment;

import com.aspsine.irecyclerview.XRecyclerView;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment;
import com.belvalin.utils.helper.ClickGuard;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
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

    private final List<ActivityController<?>> shown = new ArrayList<>();

    @Before
    public void resetState() {
        FeedTestSupport.resetState();
        ClickGuard.lastClickTime = 0;
    }

    /** Closes the screens a test opened, so their lists stop listening to the app's events. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : shown) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        shown.clear();
    }

    protected ActivityController<FeedTestSupport.HostActivity> show(Fragment fragment, String category) {
        ActivityController<FeedTestSupport.HostActivity> controller = FeedTestSupport.host(fragment, category);
        shown.add(controller);
        return controller;
    }

    protected <T extends android.app.Activity> ActivityController<T> track(ActivityController<T> controller) {
        shown.add(controller);
        return controller;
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
