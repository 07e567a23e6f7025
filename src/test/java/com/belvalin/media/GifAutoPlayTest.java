package com.belvalin.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.newslist.adapter.VideoAwareNewsAdapter;
import com.belvalin.ui.newslist.holders.GifNewsHolder;
import com.dalriro.autoplay.calculator.ListViewItemActiveCalculator;
import com.dalriro.cache.VideoCacheManager;
import com.dalriro.tracking.scroll.LinearLayoutScrollCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * In the GIF list, once scrolling stops the card that is at least 70 % visible starts
 * playing; scrolled away, it stops and the card now in view plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GifAutoPlayTest {

    /**
     * Runs the tasks posted to the main looper, where the holders start and stop their players.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GifNewsHolder holderAt(RecyclerView list, int position) {
        return (GifNewsHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** A playing GIF hides its cover and its start badge; paused, the badge is back. */
    private static boolean isPlaying(GifNewsHolder holder) {
        // Both must hold: the cover hidden and the start badge gone.
        return holder.gifPlayer.imageView.getVisibility() != View.VISIBLE
                && holder.itemView.findViewById(R.id.start).getVisibility() != View.VISIBLE;
    }

    @Test
    public void mostVisibleGifPlaysWhenScrollingStopsAndStopsWhenScrolledAway() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected Wi-Fi network is reported before any card is bound.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The GIFs (short videos) are already downloaded; the player reads them as 2 s clips.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // Every clip reports a 2000 ms duration and no preparation delay, so it is ready
                // as soon as it is prepared.
                return new ShadowMediaPlayer.MediaInfo(2000, 0);
            }
        });
        List<NewsItem> gifs = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            NewsItem gif = NewsItem.create();
            gif.id = "g" + i;
            // Every row must bind to a GifNewsHolder; holderAt casts to it and throws otherwise.
            gif.type = 9;
            gif.title = "GIF " + i;
            gif.subType = "http://img.example/videos/g" + i + "-clip-320x240.gif";
            gif.images.add(new ImageItem("http://img.example/images/g" + i + "-320x240.png", 320, 240));
            // Only the cached file's existence matters; its three bytes are never decoded because
            // the media info above is stubbed.
            VideoCacheManager.getInstance(activity).saveFile(gif.subType, new ByteArrayInputStream(new byte[]{'G', 'I', 'F'}));
            gifs.add(gif);
        }

        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        list.setLayoutManager(layoutManager);
        VideoAwareNewsAdapter adapter = new VideoAwareNewsAdapter(list);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Items are added after the list is attached, so the idle below lays out and binds the
        // first cards.
        adapter.appendItems(gifs);
        idle();
        // Built after layout, so its first calculation sees the cards on screen.
        ListViewItemActiveCalculator autoPlay = new ListViewItemActiveCalculator(adapter,
                new LinearLayoutScrollCalculator(layoutManager, list));

        // Scrolling stops with the first cards in view: the lowest fully visible card plays.
        autoPlay.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        idle();
        int first = -1;
        // Keeps the last playing index, so a second playing card would show up as a wrong position
        // below.
        for (int i = layoutManager.findFirstVisibleItemPosition(); i <= layoutManager.findLastVisibleItemPosition(); i++) {
            if (isPlaying(holderAt(list, i))) {
                first = i;
            }
        }
        // The 360x640 dp screen fixes which card is the lowest fully visible one.
        assertEquals(layoutManager.findLastCompletelyVisibleItemPosition(), first);
        GifNewsHolder firstPlaying = holderAt(list, first);

        // Scrolled on until that card is gone: it stops, and a card now in view plays.
        list.scrollBy(0, firstPlaying.itemView.getBottom() + 10);
        // A drag, then idle, is the scroll-start and scroll-stop pair that makes the calculator
        // pick again.
        autoPlay.onScrollStateChanged(RecyclerView.SCROLL_STATE_DRAGGING);
        autoPlay.onScrollIdle();
        idle();
        assertEquals(false, isPlaying(firstPlaying));
        int playing = 0;
        for (int i = layoutManager.findFirstVisibleItemPosition(); i <= layoutManager.findLastVisibleItemPosition(); i++) {
            if (isPlaying(holderAt(list, i))) {
                playing++;
                // The card now playing must lie below the one that stopped.
                assertEquals(true, i > first);
            }
        }
        // Exactly one card plays at a time.
        assertEquals(1, playing);
    }
}
