package com.belvalin.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aspsine.irecyclerview.XRecyclerView;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.hot.HotNewsActivity;
import com.stickyheaders.recyclerview.StickyRecyclerHeadersAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The 24-hour screen shows the server's digest under "Today" / "Yesterday" headers (days
 * counted in India time).
 */
public class HotNewsTest extends FeedTestBase {

    @Test
    public void digestIsShownUnderTodayAndYesterdayHeaders() {
        HotNewsActivity activity = track(Robolectric.buildActivity(HotNewsActivity.class).setup().visible()).get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.eo);

        FeedTestSupport.waitUntil("the digest", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE && itemsOf(list).size() > 0;
            }
        });

        // Exactly one digest request: opening the screen asks the server only once.
        assertEquals(1, FeedTestSupport.requests("articles/digest/").size());
        assertEquals(activity.getString(R.string.b3), ((TextView) activity.findViewById(R.id.to)).getText().toString());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Days are counted in GMT+5:30 here, so the default zone of the machine running the test
        // does not change which items count as today.
        day.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
        String today = day.format(new Date());
        List<NewsItem> items = itemsOf(list);
        StickyRecyclerHeadersAdapter headers = (StickyRecyclerHeadersAdapter) adapterOf(list);
        for (int i = 0; i < items.size(); i++) {
            NewsItem item = items.get(i);
            // expireTime is in seconds, so it is multiplied by 1000 for Date. For example,
            // 1700000000 becomes 1700000000000 ms.
            boolean isToday = today.equals(day.format(new Date(item.expireTime * 1000L)));
            // Items dated today must carry hj's text as their publisher, and every other item
            // i6's.
            assertEquals(BelvaLinApp.getInstance().getString(isToday ? R.string.hj : R.string.i6), item.publisher);
            if (i > 0) {
                // Neighbouring rows share a header id exactly when they share a publisher.
                assertEquals(item.publisher.equals(items.get(i - 1).publisher),
                        headers.getHeaderId(i) == headers.getHeaderId(i - 1));
            }
        }
        // Header 0 is created and bound directly, so its text can be compared with the first
        // item's publisher.
        TextView header = (TextView) headers.createHeader(list).itemView;
        headers.bindHeader(new RecyclerView.ViewHolder(header) { }, 0);
        assertEquals(items.get(0).publisher, header.getText().toString());
        // Stops the comparison above from passing on two empty strings.
        assertFalse(items.get(0).publisher.isEmpty());
        assertTrue(activity.findViewById(R.id.ep).getVisibility() != View.VISIBLE);
    }

    @Test
    public void failedRefreshEndsAndKeepsTheCachedDigest() {
        HotNewsActivity activity = track(Robolectric.buildActivity(HotNewsActivity.class).setup().visible()).get();
        final XRecyclerView list = (XRecyclerView) activity.findViewById(R.id.eo);
        FeedTestSupport.waitUntil("the digest", () -> itemsOf(list).size() > 0);
        final int shown = itemsOf(list).size();

        // Only the next digest request fails, which is the one the refresh makes.
        FeedTestSupport.server.failNext("articles/digest/", 500, 500, "down", 1);
        list.setRefreshing(true);
        FeedTestSupport.waitUntil("the failed refresh to end", () -> !list.isRefreshing());
        assertEquals(shown, itemsOf(list).size());

        // Opened again, the screen shows the cached digest without asking the server.
        HotNewsActivity again = track(Robolectric.buildActivity(HotNewsActivity.class).setup().visible()).get();
        final RecyclerView cached = (RecyclerView) again.findViewById(R.id.eo);
        FeedTestSupport.waitUntil("the cached digest", () -> itemsOf(cached).size() == shown);
        // Two requests in total: the first open and the failed refresh. The second screen adds
        // none.
        assertEquals(2, FeedTestSupport.requests("articles/digest/").size());
    }

    private static RecyclerView.Adapter adapterOf(RecyclerView list) {
        // the XRecyclerView wraps the screen's adapter; the app's adapter is the one it observes
        try {
            // Reads a field named "adapter" by reflection; renaming that field makes these tests
            // fail with AssertionError. The list's context must be the HotNewsActivity itself.
            java.lang.reflect.Field f = HotNewsActivity.class.getDeclaredField("adapter");
            f.setAccessible(true);
            return (RecyclerView.Adapter) f.get(list.getContext());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<NewsItem> itemsOf(RecyclerView list) {
        return ((com.belvalin.newslist.adapter.BaseListAdapter) adapterOf(list)).getItems();
    }
}
