package com.belvalin.feed;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belvalin.beans.NewsItem;
import com.belvalin.dialog.GifPreviewDialog;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.GifNewsFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.VideoNewsFragment;
import com.belvalin.mvp.ui.newsdetail.VideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.WebVideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemResolver;
import com.belvalin.ui.newslist.holders.GifNewsHolder;
import com.belvalin.ui.newslist.holders.YoutubeNewsHolder;
import com.belvalin.utils.helper.ClickGuard;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's Photos (jokes) and Videos (youtubes) tabs, made from the server's channels:
 * their lists, the GIF card's video and cover, and the GIF preview of a picture joke.
 */
public class PhotosAndVideosTest extends FeedTestBase {

    private MainActivity main;

    @Before
    public void openMainScreen() {
        main = track(Robolectric.buildActivity(MainActivity.class).setup().visible()).get();
    }

    /** The card of the article with this id in the tab's list (after its news has come). */
    private RecyclerView.ViewHolder card(BaseNewsListFragment tab, String id) {
        for (NewsItem item : waitForNews(tab, 1)) {
            if (id.equals(item.id)) {
                return rowAt(tab.getRecyclerView(), tab.getAdapter().getItems().indexOf(item));
            }
        }
        throw new AssertionError(id + " is not in the list");
    }

    @Test
    public void photosTabListsGifCardsAndVideosTabYouTubeCards() {
        GifNewsFragment photos = openTab(main, "Photos", GifNewsFragment.class);
        assertEquals(GifNewsHolder.class, card(photos, "a22").getClass());
        assertTrue(FeedTestSupport.requests("categories/jokes/articles/next/").size() >= 1);

        VideoNewsFragment videos = openTab(main, "Videos", VideoNewsFragment.class);
        assertEquals(YoutubeNewsHolder.class, card(videos, "a5").getClass());
    }

    /** A YouTube card with a comment shows the count, and its comment button opens the video's page. */
    @Test
    public void youTubeCardShowsItsCommentCountAndItsCommentButtonOpensTheVideoPage() throws Exception {
        // another reader has commented on the video
        postComment("a5", "Cannot wait for this one.");
        View card = card(openTab(main, "Videos", VideoNewsFragment.class), "a5").itemView;

        assertEquals("1", ((TextView) card.findViewById(R.id.dt)).getText().toString());
        while (shadowOf(main).getNextStartedActivity() != null) {
            // Drops what the main screen opened before (its location prompt).
        }
        ClickGuard.lastClickTime = 0;
        card.findViewById(R.id.pd).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull("a screen opened by the comment button", opened);
        String page = opened.getComponent().getClassName();
        assertTrue(page, page.equals(VideoDetailActivity.class.getName())
                || page.equals(WebVideoDetailActivity.class.getName()));
        assertEquals("a5", NewsItemResolver.getNewsItem(opened).id);
    }

    @Test
    public void gifCardDrawsItsVideoAndCoverInTheBoxesSizedForThem() {
        View card = card(openTab(main, "Photos", GifNewsFragment.class), "a4").itemView;
        View videoBox = card.findViewById(R.id.u8);
        View coverBox = card.findViewById(R.id.q6);
        View video = card.findViewById(R.id.texture_view);
        View cover = card.findViewById(R.id.cover);
        assertTrue(videoBox.getWidth() > 0 && videoBox.getHeight() > 0);
        assertEquals(videoBox.getWidth() + "x" + videoBox.getHeight(), video.getWidth() + "x" + video.getHeight());
        assertEquals(coverBox.getWidth() + "x" + coverBox.getHeight(), cover.getWidth() + "x" + cover.getHeight());
    }

    @Test
    public void tappingAPictureJokeOpensItsGifPreview() {
        View card = card(openTab(main, "Photos", GifNewsFragment.class), "a6").itemView;
        card.findViewById(R.id.pj).performClick();
        final Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview instanceof GifPreviewDialog && preview.isShowing());
        FeedTestSupport.waitUntil("the GIF at its own size (300x300 in data.json)",
                () -> preview.findViewById(R.id.j4).getLayoutParams().height == 300);
    }

    /** Posts a comment on the article straight to the stand-in server, as another reader's app would. */
    private static void postComment(String articleId, String text) throws Exception {
        URL url = new URL("http://127.0.0.1:" + FeedTestSupport.server.getPort()
                + "/v1/articles/article/" + articleId + "/comments/");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"content\": \"" + text + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
