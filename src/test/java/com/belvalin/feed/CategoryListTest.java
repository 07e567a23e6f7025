package com.belvalin.feed;

import android.support.v7.widget.RecyclerView;

import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.newslist.fragments.NewsListFragment;
import com.belvalin.ui.holder.news.WebNewsHolder;
import com.belvalin.ui.holder.news.NewsListHolder;
import com.belvalin.ui.newslist.holder.ArticleHolder;
import com.belvalin.ui.newslist.holder.ImageGridHolder;
import com.belvalin.ui.newslist.holder.SingleImageHolder;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * A category tab asks the server for its articles and shows each one as the card of its
 * type.
 */
public class CategoryListTest extends FeedTestBase {

    @Test
    public void categoryTabShowsServerArticlesAsCardsOfTheirType() {
        NewsListFragment fragment = new NewsListFragment();
        show(fragment, "world");

        List<NewsItem> news = waitForNews(fragment, 3);

        // At least one request, since further pages may be asked for too.
        assertTrue(FeedTestSupport.requests("categories/world/articles/next/").size() >= 1);
        // Expected holder class per item type. A type missing from the map gives null and fails
        // the equality check.
        Map<Integer, Class<?>> cardOfType = new HashMap<>();
        cardOfType.put(0, NewsListHolder.class);
        cardOfType.put(2, ArticleHolder.class);
        cardOfType.put(3, ImageGridHolder.class);
        cardOfType.put(20, SingleImageHolder.class);
        for (int i = 0; i < news.size(); i++) {
            NewsItem item = news.get(i);
            RecyclerView.ViewHolder row = rowAt(fragment.getRecyclerView(), i);
            assertNotNull("row of " + item.id, row);
            assertEquals("card of " + item.id + " (type " + item.type + ")",
                    cardOfType.get(item.getType()), row.getClass());
            // Every item carries the channel of the tab it was loaded for.
            assertEquals("world", item.channel);
        }
        // the gallery a20, the three-picture a2 and the big-picture a21 of data.json
        assertEquals(2, typeOf(news, "a20"));
        assertEquals(3, typeOf(news, "a2"));
        assertEquals(20, typeOf(news, "a21"));
    }

    @Test
    public void twoWebBannersInTheListEachGetTheirOwnCard() {
        NewsListFragment fragment = new NewsListFragment();
        show(fragment, "world");
        waitForNews(fragment, 3);
        List<NewsItem> banners = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            NewsItem banner = NewsItem.create();
            banner.type = 35;
            banner.sourceName = "http://static.app.example/banner" + i + ".html";
            banners.add(banner);
        }
        // Two type 35 banners with different URLs go on top; each must get its own WebNewsHolder,
        // not a shared one.
        fragment.getAdapter().prependItems(banners);

        RecyclerView.ViewHolder first = rowAt(fragment.getRecyclerView(), 0);
        RecyclerView.ViewHolder second = rowAt(fragment.getRecyclerView(), 1);
        assertTrue(first instanceof WebNewsHolder && second instanceof WebNewsHolder);
        assertNotSame(first, second);
    }

    /**
     * -1 when the id is not among the loaded items, which fails the type checks above.
     */
    private static int typeOf(List<NewsItem> news, String id) {
        for (NewsItem item : news) {
            if (id.equals(item.id)) {
                return item.getType();
            }
        }
        return -1;
    }
}
