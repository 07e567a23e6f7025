package com.belvalin.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.newsdetail.cache.CacheEntry;
import com.belvalin.mvp.ui.newsdetail.cache.PageCache;
import com.belvalin.ui.newslist.holders.YoutubeNewsHolder;
import com.belvalin.utils.helper.ClickGuard;
import com.google.android.youtube.player.YouTubePlayerFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * A YouTube card plays its video inline (stand-in player); scrolled away it keeps its
 * position, and played again it resumes there. The detail screen's player plays its video.
 */
@RunWith(RobolectricTestRunner.class)
public class YouTubePlayTest {

    @After
    public void tearDown() {
        // The slots are static, so they are released after each test to keep them out of the next
        // one.
        YouTubeVideoManager.releaseAll();
        YouTubeVideoManager.releaseCachedSlot();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void cardPlaysInlineAndResumesAtItsPositionAndDetailPlayerPlays() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        youtube.applicationInfo = new ApplicationInfo();
        youtube.applicationInfo.packageName = youtube.packageName;
        youtube.applicationInfo.enabled = true;
        // The YouTube app is reported installed before the card is bound.
        shadowOf(activity.getPackageManager()).installPackage(youtube);

        FrameLayout list = new FrameLayout(activity);
        activity.setContentView(list);
        View card = LayoutInflater.from(activity).inflate(R.layout.er, list, false);
        list.addView(card);
        YoutubeNewsHolder holder = new YoutubeNewsHolder(card);
        NewsItem video = NewsItem.create();
        video.id = "v-1";
        video.type = 15;
        video.title = "A video";
        // The first entry of the "youtube" array is the id the played slot must carry.
        video.json = new JSONObject().put("youtube", new JSONArray().put("yt-abc"));
        // its picture came without a size
        video.images.add(new ImageItem("http://img.example/images/v-1.png", 0, 0));
        holder.bind(0, video);

        // A tap on the card's picture plays the video inline.
        ClickGuard.lastClickTime = 0;
        card.findViewById(R.id.jl).performClick();
        // 30 s of main-looper time pass while playing, which sets the position kept below.
        idleFor(30000);
        YouTubeVideoManager.VideoSlot played = YouTubeVideoManager.getCachedSlot();
        assertNotNull(played);
        assertEquals("yt-abc", played.videoUrl);

        // Scrolled out of sight, the player is released and its position kept.
        YouTubeVideoManager.releaseOutsideRange(5, 10);
        CacheEntry kept = PageCache.getInstance().getEntry("v-1");
        assertNotNull(kept);
        // refCount holds the kept position in ms; 29000 to 31000 allows 1 s either side of the 30
        // s played.
        assertTrue("kept about 30 s in: " + kept.refCount, kept.refCount >= 29000 && kept.refCount <= 31000);

        // Played again, it resumes from there.
        ClickGuard.lastClickTime = 0;
        card.findViewById(R.id.jl).performClick();
        idleFor(1000);
        YouTubeVideoManager.VideoSlot resumed = YouTubeVideoManager.getCachedSlot();
        assertNotNull(resumed.lastPosition);
        // The resumed slot must start from exactly the kept position.
        assertEquals(kept.refCount, resumed.lastPosition.refCount);

        // The detail screen's player plays the article's video.
        YouTubeVideoManager detail = new YouTubeVideoManager();
        // A different id on the detail player replaces the cached slot with its own video.
        detail.bindPlayer(YouTubePlayerFragment.newInstance(), "yt-detail", video);
        idleFor(1000);
        assertEquals("yt-detail", YouTubeVideoManager.getCachedSlot().videoUrl);
        // Only a different id counts as a different video.
        assertFalse(detail.isDifferentVideo("yt-detail"));
        assertTrue(detail.isDifferentVideo("yt-other"));
    }
}
