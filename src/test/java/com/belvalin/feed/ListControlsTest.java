package com.belvalin.feed;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.GotoTopButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aspsine.irecyclerview.XRecyclerView;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.newslist.fragments.NewsListFragment;
import com.belvalin.mvp.ui.main.newslist.presenter.BaseNewsPresenter;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The go-to-top button, a font-size change redrawing the cards, and the kept news shown
 * with a "no network" tip when the phone is offline.
 */
public class ListControlsTest extends FeedTestBase {

    @Test
    public void goToTopButtonAppearsOnAFastScrollUpAndTakesTheListBack() {
        final NewsListFragment fragment = new NewsListFragment();
        show(fragment, "rec");
        final int firstPage = waitForNews(fragment, 10).size();
        final XRecyclerView list = fragment.getRecyclerView();
        final GotoTopButton button = (GotoTopButton) fragment.getView().findViewById(R.id.ma);

        // down to the end (which also loads the older page), then a quick flick up
        FeedTestSupport.waitUntil("the end of the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scrolls 400 px on every round until the older page has been added below.
                list.scrollBy(0, 400);
                return FeedTestSupport.shownNews(fragment.getAdapter().getItems()).size() > firstPage;
            }
        });
        // Gives the appended rows time to settle before the short scroll up.
        FeedTestSupport.settle(700);
        // A short 60 px scroll up is the move the button is expected to react to.
        list.scrollBy(0, -60);
        FeedTestSupport.waitUntil("the go-to-top button", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.getVisibility() == View.VISIBLE;
            }
        });

        button.performClick();
        FeedTestSupport.settle(50);
        FeedTestSupport.layoutAll(list);
        // position 0 is the list's (folded) refresh header, 1 the first card
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() <= 1);
    }

    @Test
    public void fontSizeChangeRedrawsTheCards() {
        NewsListFragment fragment = new NewsListFragment();
        show(fragment, "world");
        waitForNews(fragment, 3);
        final AtomicInteger redraws = new AtomicInteger();
        // Registered after the first load, so only the broadcast's redraw is counted. A second
        // onChanged would fail the test. Item-range notifications do not call onChanged.
        fragment.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redraws.incrementAndGet();
            }
        });

        LocalBroadcastManager.getInstance(BelvaLinApp.getInstance())
                .sendBroadcast(new Intent(BaseNewsPresenter.FONT_SIZE_CHANGE_ACTION));
        FeedTestSupport.settle(50);

        assertEquals(1, redraws.get());
    }

    @Test
    public void keptNewsIsShownWhenOffline() {
        NewsListFragment online = new NewsListFragment();
        show(online, "world");
        List<NewsItem> fetched = waitForNews(online, 3);
        // Gives the fetched news time to be stored before the network goes away.
        FeedTestSupport.settle(300);

        FeedTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI, false);
        NewsListFragment offline = new NewsListFragment();
        show(offline, "world");
        List<NewsItem> kept = waitForNews(offline, 3);

        // kept must have at least as many items as fetched, in the same order by id, or this
        // fails.
        for (int i = 0; i < fetched.size(); i++) {
            assertEquals(fetched.get(i).id, kept.get(i).id);
        }
        TextView tip = (TextView) offline.getView().findViewById(R.id.m9);
        assertEquals(BelvaLinApp.getInstance().getString(R.string.eu), tip.getText().toString());
        assertTrue(offline.getRecyclerView().getVisibility() == View.VISIBLE);
    }
}
