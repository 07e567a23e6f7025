package com.belvalin.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvalin.ad.cache.AdCacheManager;
import com.belvalin.ad.dispatch.AdLoaderDispatcher;
import com.belvalin.ad.listener.AdLoadListener;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.beans.NewsItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 1: a feed slot gets an ad card from the network it names; when that network has no ad the
 * other one fills the slot; an ad prefetched for the category is shown from the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ListAdsTest {

    /** The feed side: every ad card handed to it, in order. */
    static class Feed implements AdLoadListener {
        final List<NewsItem> cards = new ArrayList<>();

        @Override
        public void onLoadNativeAd(NewsItem newsItem, BaseAdLoader adLoader) {
            cards.add(newsItem);
        }
    }

    @After
    public void tearDown() {
        com.facebook.ads.d.failLoading = false;
        AdCacheManager.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void slotGetsItsNetworksAdTheOtherOnFailureAndACachedOneWithinTenMinutes() {
        Feed feed = new Feed();
        AdLoaderDispatcher ads = AdLoaderDispatcher.createListPool(RuntimeEnvironment.getApplication(), feed);

        // A Facebook slot gets a Facebook card (list type 7), named after the list placement.
        ads.requestAdWithBigImage("fb", "world", false);
        idle();
        assertEquals(1, feed.cards.size());
        NewsItem fbCard = feed.cards.get(0);
        assertTrue(fbCard.adInfo.ad instanceof com.facebook.ads.d);
        assertEquals("fb_list", fbCard.adInfo.placement);
        assertEquals(7, fbCard.type);

        // The fetch made after that refilled the cache: the next slot of the category gets the
        // cached ad at once, before any new load has run.
        ads.requestAdWithBigImage("fb", "world", false);
        assertEquals(2, feed.cards.size());
        assertTrue(feed.cards.get(1).adInfo.ad instanceof com.facebook.ads.d);
        Object cachedAd = feed.cards.get(1).adInfo.ad;
        idle();
        assertEquals(2, feed.cards.size());
        // ...and the ad fetched meanwhile waits in the cache for the next slot.
        ads.requestAdWithBigImage("fb", "world", false);
        assertEquals(3, feed.cards.size());
        assertTrue(feed.cards.get(2).adInfo.ad != cachedAd);
        idle();

        // An AdMob slot gets an AdMob card.
        ads.requestAdWithBigImage("admob", "sports", false);
        idle();
        assertEquals(4, feed.cards.size());
        NewsItem admobCard = feed.cards.get(3);
        assertTrue(admobCard.adInfo.ad instanceof com.google.android.gms.ads.formats.NativeAd);
        assertEquals("admob_list", admobCard.adInfo.placement);

        // Facebook has no ad: AdMob fills the Facebook slot.
        com.facebook.ads.d.failLoading = true;
        ads.requestAdWithBigImage("fb", "science", false);
        idle();
        assertEquals(5, feed.cards.size());
        assertTrue(feed.cards.get(4).adInfo.ad instanceof com.google.android.gms.ads.formats.NativeAd);

        ads.destroy();
    }
}
