package com.belvalin.feed;

import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aspsine.irecyclerview.XRecyclerView;
import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.adapter.MainPagerAdapter;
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

import static org.junit.Assert.assertTrue;

/**
 * The stand-in server for the whole class, fresh server data and tables for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FeedTestBase {

    /**
     * One server serves every test of a subclass. Tests are kept apart by the reset in resetState,
     * not by restarting the server.
     */
    @BeforeClass
    public static void startServer() {
        FeedTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        FeedTestSupport.stopServer();
    }

    /**
     * Every controller a test opens through show or track, so that closeScreens can tear each one
     * down after the test.
     */
    private final List<ActivityController<?>> shown = new ArrayList<>();

    @Before
    public void resetState() {
        FeedTestSupport.resetState();
        // The click time is static. Zeroing it stops a click time left by an earlier test from
        // carrying into this test's taps.
        ClickGuard.lastClickTime = 0;
    }

    /** Closes the screens a test opened, so their lists stop listening to the app's events. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : shown) {
            try {
                // A failure on one controller is swallowed so the remaining screens are still
                // closed.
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
        // getAdapter can be null until the fragment has built its list, so null counts as not
        // ready yet.
        FeedTestSupport.waitUntil(atLeast + " news in the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.getAdapter() != null
                        && FeedTestSupport.shownNews(fragment.getAdapter().getItems()).size() >= atLeast;
            }
        });
        // Filters again after the wait, so the result can hold more than atLeast items.
        return FeedTestSupport.shownNews(fragment.getAdapter().getItems());
    }

    /** Taps the main screen's tab with this title and returns its page, which must be of this type. */
    protected static <T extends Fragment> T openTab(MainActivity main, final String title, Class<T> page) {
        // Every child of this group must be a TextView, or the title check below throws
        // ClassCastException.
        final ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.fg)).getChildAt(0);
        final ViewPager pager = (ViewPager) main.findViewById(R.id.lu);
        // A one-element array because the lambda can only capture effectively final locals. The
        // loop keeps the last match, so if titles repeat, the rightmost tab wins.
        final int[] index = {-1};
        FeedTestSupport.waitUntil("the " + title + " tab", () -> {
            for (int i = 0; i < tabs.getChildCount(); i++) {
                if (title.equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
                    index[0] = i;
                }
            }
            return index[0] >= 0;
        });
        // The tab is clicked the way a user would. Then the wait covers both the pager moving to
        // that index and the page fragment having a view.
        tabs.getChildAt(index[0]).performClick();
        final MainPagerAdapter pages = (MainPagerAdapter) pager.getAdapter();
        FeedTestSupport.waitUntil("the " + title + " page", () -> pager.getCurrentItem() == index[0]
                && pages.getCurrentFragment() != null && pages.getCurrentFragment().getView() != null);
        Fragment shown = pages.getCurrentFragment();
        // The failure message names the class actually shown, so a changed tab order is easy to
        // spot.
        assertTrue(title + " shows " + shown.getClass().getSimpleName(), page.isInstance(shown));
        return page.cast(shown);
    }

    /** The row holder of the adapter item at this position (the list's first row is its refresh header). */
    protected static android.support.v7.widget.RecyclerView.ViewHolder rowAt(XRecyclerView list, int itemPosition) {
        FeedTestSupport.layoutAll(list);
        // Adding 1 skips the header at adapter position 0. layoutAll runs first because
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        return list.findViewHolderForAdapterPosition(itemPosition + 1);
    }
}
