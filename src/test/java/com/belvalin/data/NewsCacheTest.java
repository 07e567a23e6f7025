package com.belvalin.data;

import com.belvalin.beans.NewsItem;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.data.dao.NewsTable;
import com.belvalin.mvp.base.NewsPresenter2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.belvalin.data.DbTestSupport.Captor;
import static com.belvalin.data.DbTestSupport.await;
import static com.belvalin.data.DbTestSupport.news;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A category's news in the local cache, through NewsPresenter2 as the news list uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsCacheTest {

    private NewsPresenter2 presenter;

    @Before
    public void setUp() {
        DbTestSupport.clearDatabase();
        presenter = NewsPresenter2.newInstance();
    }

    private static List<NewsItem> batch(String prefix, String category, int count, String refreshTime) {
        List<NewsItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add(news(prefix + i, category, refreshTime));
        }
        return items;
    }

    @SuppressWarnings("unchecked")
    private List<NewsItem> loadChannel(String category) {
        Captor captor = new Captor();
        presenter.loadChannel(category, captor);
        return (List<NewsItem>) await(captor);
    }

    private int count(String category) {
        Captor captor = new Captor();
        presenter.count("category=?", new String[]{category}, captor);
        return (Integer) await(captor);
    }

    @Test
    public void savedNewsAreReadBackByPage() {
        // Forty sports news, more than one page, plus another category that must not mix into it.
        presenter.saveNewsList(batch("s", "sports", 40, "2026-01-01 10:00:00"));
        presenter.saveNewsList(batch("r", "rec", 2, "2026-01-01 10:00:00"));

        List<NewsItem> page = loadChannel("sports");

        // One page only, whatever the number of saved rows.
        assertEquals(ApiEndpoints.pageSize, page.size());
        assertEquals("s0", page.get(0).id);
        assertEquals("Title s0", page.get(0).title);
        for (NewsItem item : page) {
            assertEquals("sports", item.channel);
        }
    }

    @Test
    public void openedNewsIsMarkedRead() {
        List<NewsItem> items = batch("n", "sports", 3, "2026-01-01 10:00:00");
        presenter.saveNewsList(items);

        // Saving an item again marks it read (selected) while the others stay unread.
        presenter.saveNews(items.get(1));

        List<NewsItem> page = loadChannel("sports");
        assertFalse(page.get(0).selected);
        assertTrue(page.get(1).selected);
        assertFalse(page.get(2).selected);
    }

    @Test
    public void categoryIsTrimmedToTheCacheLimit() {
        presenter.saveNewsList(batch("old", "sports", 30, "2026-01-01 09:00:00"));
        // Every old row is older than the new ones, so a trim to the limit drops all of them.
        presenter.saveNewsList(batch("new", "sports", NewsTable.CACHE_LIMIT, "2026-01-01 10:00:00"));
        presenter.saveNewsList(batch("r", "rec", 5, "2026-01-01 08:00:00"));

        // false trims without keeping offline content, and only sports is trimmed; rec keeps all
        // five.
        presenter.updateOfflineFlag("sports", false);

        assertEquals(NewsTable.CACHE_LIMIT, count("sports"));
        assertEquals("new0", loadChannel("sports").get(0).id);
        assertEquals(5, count("rec"));
    }
}
