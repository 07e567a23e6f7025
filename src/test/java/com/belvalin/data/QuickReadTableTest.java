package com.belvalin.data;

import com.belvalin.beans.NewsItem;
import com.belvalin.quickread.store.QuickReadPresenter2;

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

/**
 * The quick-read notification's table (qc_news) through QuickReadPresenter2.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickReadTableTest {

    @Before
    public void setUp() {
        DbTestSupport.clearDatabase();
    }

    @Test
    public void quickReadNewsAreStoredAndHandedOutNewestFirst() {
        QuickReadPresenter2 store = new QuickReadPresenter2();
        List<NewsItem> items = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            NewsItem item = news("q" + i, "notify", "2026-01-01 0" + i + ":00:00");
            // timestamp rises with i, so q3 is the newest.
            item.timestamp = i;
            items.add(item);
        }
        // Only q1 is sponsored and tagged; fetchTopNews hands it out though it is the oldest.
        items.get(0).sponsored = true;
        items.get(0).tagName = "ext=1";
        store.saveAll(items);

        Captor next = new Captor();
        // The next offline item is the newest, q3.
        store.fetchNextOfflineNews(next);
        assertEquals("q3", ((NewsItem) await(next)).id);

        Captor top = new Captor();
        store.fetchTopNews(top);
        NewsItem topItem = (NewsItem) await(top);
        assertEquals("q1", topItem.id);
        assertEquals("ext=1", topItem.tagName);

        // Deleting q3 makes q2 the next one handed out.
        store.deleteNews((NewsItem) next.result);
        Captor after = new Captor();
        store.fetchNextOfflineNews(after);
        assertEquals("q2", ((NewsItem) await(after)).id);
    }

    @Test
    public void notifyNewsAreCappedAtOneHundred() {
        QuickReadPresenter2 store = new QuickReadPresenter2();
        List<NewsItem> first = new ArrayList<>();
        // 98 + 5 = 103 saved, so three must be dropped to stay at 100.
        for (int i = 0; i < 98; i++) {
            first.add(news("a" + i, "notify", "2026-01-01 09:00:00"));
        }
        store.saveAll(first);
        // Settled between batches so the second save sees the first batch's rows.
        DbTestSupport.settle();
        List<NewsItem> more = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            more.add(news("b" + i, "notify", "2026-01-01 10:00:00"));
        }
        store.saveAll(more);
        DbTestSupport.settle();

        Captor count = new Captor();
        store.count("category=?", new String[]{"notify"}, count);
        assertEquals(100, await(count));
    }
}
