package com.belvalin.feed;

import android.content.Intent;

import com.belvalin.beans.NewsItem;
import com.belvalin.gallery.GalleryBrowserActivity;
import com.belvalin.mvp.ui.main.newslist.fragments.NewsListFragment;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.VideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.WebVideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemResolver;
import com.belvalin.mvp.ui.special.SpecialNewsActivity;
import com.belvalin.utils.helper.ClickGuard;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tapping a card opens the screen for its kind and hands it the item: an article its
 * detail page, a gallery the gallery, a video the video page, a topic the topic's list.
 */
public class OpenCardTest extends FeedTestBase {

    @Test
    public void tappingACardOpensTheScreenOfItsKindWithTheItem() {
        NewsListFragment fragment = new NewsListFragment();
        ActivityController<FeedTestSupport.HostActivity> host = show(fragment, "rec");
        List<NewsItem> news = waitForNews(fragment, 10);

        // firstOfType gives an index into the filtered news list. tap turns it into an adapter
        // position with indexOf.
        Intent article = tap(fragment, host, news, firstOfType(news, 0, 1, 3, 20, 21));
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("main", article.getStringExtra("news_source"));

        Intent gallery = tap(fragment, host, news, firstOfType(news, 2));
        assertEquals(GalleryBrowserActivity.class.getName(), gallery.getComponent().getClassName());

        Intent video = tap(fragment, host, news, firstOfType(news, 15, 22));
        String page = video.getComponent().getClassName();
        // Either video page is accepted for these types.
        assertTrue(page, page.equals(VideoDetailActivity.class.getName())
                || page.equals(WebVideoDetailActivity.class.getName()));

        Intent topic = tap(fragment, host, news, firstOfType(news, 30));
        assertEquals(SpecialNewsActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("topic", topic.getStringExtra("news_source"));
    }

    private Intent tap(NewsListFragment fragment, ActivityController<FeedTestSupport.HostActivity> host,
            List<NewsItem> news, int position) {
        NewsItem item = news.get(position);
        // Zeroed before every tap, since four taps follow one another within this test.
        ClickGuard.lastClickTime = 0;
        rowAt(fragment.getRecyclerView(), fragment.getAdapter().getItems().indexOf(item)).itemView.performClick();
        // Robolectric removes the intent when it is read, so each tap reads only its own.
        Intent started = shadowOf(host.get()).getNextStartedActivity();
        assertNotNull("a screen for " + item.id + " (type " + item.getType() + ")", started);
        // the item travels beside the intent, as the detail screens read it
        assertEquals(item.id, NewsItemResolver.getNewsItem(started).id);
        return started;
    }

    /**
     * Returns the first index whose type is any of those listed, so list order wins over argument
     * order. It throws if the page has no such card.
     */
    private static int firstOfType(List<NewsItem> news, int... types) {
        for (int i = 0; i < news.size(); i++) {
            for (int type : types) {
                if (news.get(i).getType() == type) {
                    return i;
                }
            }
        }
        throw new AssertionError("no card of the types asked for");
    }
}
