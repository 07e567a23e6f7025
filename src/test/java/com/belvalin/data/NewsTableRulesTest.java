package com.belvalin.data;

import com.belvalin.beans.NewsItem;
import com.belvalin.data.dao.NewsTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.belvalin.data.DbTestSupport.news;
import static org.junit.Assert.assertEquals;

/**
 * The rules the news cache rests on: page order, the trim limit and one row per news id.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTableRulesTest {

    private NewsTable table;

    @Before
    public void setUp() {
        DbTestSupport.clearDatabase();
        table = new NewsTable();
    }

    @SuppressWarnings("unchecked")
    private static List<String> ids(List items) {
        List<String> ids = new ArrayList<>();
        for (NewsItem item : (List<NewsItem>) items) {
            ids.add(item.id);
        }
        return ids;
    }

    @Test
    public void pageShowsTheNewestRefreshFirstInSavedOrder() {
        table.saveAll(Arrays.asList(news("a2", "rec", "2026-01-01 09:00:00"),
                news("a1", "rec", "2026-01-01 09:00:00"), news("a3", "rec", "2026-01-01 09:00:00")));
        table.saveAll(Arrays.asList(news("b2", "rec", "2026-01-01 10:30:00"),
                news("b1", "rec", "2026-01-01 10:30:00")));

        // Newest refresh time first; within one refresh time the saved order holds, not id order.
        assertEquals(Arrays.asList("b2", "b1", "a2", "a1", "a3"), ids(table.loadNewsPage("rec")));
        // With "2" only two rows come back, from the newest refresh.
        assertEquals(Arrays.asList("b2", "b1"), ids(table.loadCategory("rec", "2")));
        // queryLatest gives one row, the first in page order.
        assertEquals(Arrays.asList("b2"), ids(table.queryLatest()));
    }

    @Test
    public void trimKeepsTheLimitAndOfflineContentWhenAsked() {
        List<NewsItem> items = new ArrayList<>();
        // Five over the limit, and those five are the oldest, so they are the ones trimmed.
        for (int i = 0; i < NewsTable.CACHE_LIMIT + 5; i++) {
            items.add(news("n" + i, "rec", i < 5 ? "2026-01-01 08:00:00" : "2026-01-01 09:00:00"));
        }
        for (int i = 0; i < 3; i++) {
            NewsItem offline = news("off" + i, "rec", "2026-01-01 07:00:00");
            // Comments and an author make these offline content, found by loadOfflineLabel under
            // Sports.
            offline.hasComments = true;
            offline.author = "Sports";
            items.add(offline);
        }
        table.saveAll(items);

        // true keeps the three offline rows past the limit: the limit plus 3 rows remain.
        table.trimCache("rec", true);
        assertEquals(NewsTable.CACHE_LIMIT + 3, table.queryList("category=?", new String[]{"rec"}).size());
        assertEquals(0, table.queryList("id in ('n0','n1','n2','n3','n4')", null).size());
        assertEquals(3, table.loadOfflineLabel("Sports", 10).size());

        // false trims the offline rows too, leaving exactly the limit.
        table.trimCache("rec", false);
        assertEquals(NewsTable.CACHE_LIMIT, table.queryList("category=?", new String[]{"rec"}).size());
        assertEquals(0, table.loadOfflineLabel("Sports", 10).size());
    }

    @Test
    public void oneRowPerNewsId() {
        NewsItem first = news("x", "rec", "2026-01-01 09:00:00");
        NewsItem again = news("x", "rec", "2026-01-01 10:00:00");
        again.title = "Updated";
        // The same id twice in one batch leaves one row; saveWithKeys then replaces that row by
        // key.
        table.saveAll(Arrays.asList(first, again));
        NewsItem third = news("x", "rec", "2026-01-01 11:00:00");
        third.title = "Kept";
        table.saveWithKeys(third, "id=?", new String[]{"x"});

        List rows = table.queryList("id=?", new String[]{"x"});
        assertEquals(1, rows.size());
        assertEquals("Kept", ((NewsItem) rows.get(0)).title);
    }
}
