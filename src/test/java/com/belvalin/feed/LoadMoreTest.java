package com.belvalin.feed;

import android.net.Uri;

import com.aspsine.irecyclerview.XRecyclerView;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.newslist.fragments.NewsListFragment;

import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Scrolling to the end of a tab asks for the articles older than its last one (read_tag =
 * that article's seq_id) and adds them below.
 */
public class LoadMoreTest extends FeedTestBase {

    @Test
    public void scrollingToTheEndAppendsOlderArticles() {
        final NewsListFragment fragment = new NewsListFragment();
        show(fragment, "rec");
        final List<NewsItem> firstPage = waitForNews(fragment, 10);
        final int shown = firstPage.size();
        // coverUrl holds the article's seq_id here. It is compared as a long below, so it must be
        // numeric.
        String lastSeq = lastArticle(firstPage).coverUrl;

        final XRecyclerView list = fragment.getRecyclerView();
        FeedTestSupport.waitUntil("older articles", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scrolls 5000 px on every round until items beyond the first page appear.
                list.scrollBy(0, 5000);
                return FeedTestSupport.shownNews(fragment.getAdapter().getItems()).size() > shown;
            }
        });

        List<Map<String, Object>> asked = FeedTestSupport.requests("categories/rec/articles/prev/");
        assertTrue(asked.size() >= 1);
        String query = String.valueOf(asked.get(0).get("query"));
        // The recorded query has no "?", so a dummy base is put in front to let Uri parse
        // read_tag. Only the first prev request is checked.
        assertEquals(lastSeq, Uri.parse("http://x/?" + query).getQueryParameter("read_tag"));
        List<NewsItem> all = FeedTestSupport.shownNews(fragment.getAdapter().getItems());
        for (int i = shown; i < all.size(); i++) {
            assertTrue(all.get(i).id + " is older",
                    Long.parseLong(all.get(i).coverUrl) < Long.parseLong(lastSeq));
        }
        // The first item is unchanged: older articles are added below, never on top.
        assertEquals(firstPage.get(0).id, all.get(0).id);
    }

    /** The last article of the page (topics and galleries are skipped, as the app does). */
    private static NewsItem lastArticle(List<NewsItem> page) {
        // Scans from the end. If no item qualifies, this throws rather than returning null.
        for (int i = page.size() - 1; i >= 0; i--) {
            NewsItem item = page.get(i);
            if (!item.isTopic() && item.type != 2) {
                return item;
            }
        }
        throw new AssertionError("no article on the page");
    }
}
