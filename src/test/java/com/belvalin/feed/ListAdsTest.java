package com.belvalin.feed;

import com.belvalin.ad.cache.AdCacheManager;
import com.belvalin.ad.holder.NativeAdHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.newslist.fragments.NewsListFragment;

import org.junit.After;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The feed's ad slot gets an ad card from the network the server names, shown right
 * after the slot; when that network has no ad the other one fills the slot.
 */
public class ListAdsTest extends FeedTestBase {

    @After
    public void tearDown() {
        // Both are static, so they are reset after each test to keep them out of later tests.
        com.facebook.ads.d.failLoading = false;
        AdCacheManager.clear();
    }

    @Test
    public void slotShowsItsNetworksAdCardRightAfterIt() {
        NewsListFragment fragment = new NewsListFragment();
        NewsItem card = adCardAfterSlot(fragment);
        assertTrue(card.adInfo.ad instanceof com.facebook.ads.d);
        assertEquals("fb_list", card.adInfo.placement);
        // indexOf on the adapter's full item list, not on shownNews, because rowAt takes an
        // adapter position.
        int at = fragment.getAdapter().getItems().indexOf(card);
        assertEquals(NativeAdHolder.class, rowAt(fragment.getRecyclerView(), at).getClass());
    }

    @Test
    public void theOtherNetworkFillsTheSlotWhenItsOwnHasNoAd() {
        com.facebook.ads.d.failLoading = true;
        NewsItem card = adCardAfterSlot(new NewsListFragment());
        assertTrue(card.adInfo.ad instanceof com.google.android.gms.ads.formats.NativeAd);
    }

    /** Shows the For You feed and returns its ad card, checking that it follows the server's slot. */
    private NewsItem adCardAfterSlot(final NewsListFragment fragment) {
        show(fragment, "rec");
        waitForNews(fragment, 10);
        // Must be greater than 0, not 0 or more: the ad needs a slot article before it, and at - 1
        // is read below.
        FeedTestSupport.waitUntil("an ad card in the list", () -> adIndex(fragment.getAdapter().getItems()) > 0);
        List items = fragment.getAdapter().getItems();
        int at = adIndex(items);
        // the article the server marked as the ad slot ("ad": {"loc": 4}), now taken
        NewsItem slot = (NewsItem) items.get(at - 1);
        assertTrue(slot.read && slot.readNow);
        return (NewsItem) items.get(at);
    }

    private static int adIndex(List items) {
        for (int i = 0; i < items.size(); i++) {
            if (((NewsItem) items.get(i)).adInfo != null) {
                return i;
            }
        }
        return -1;
    }
}
