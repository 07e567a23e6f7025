/*
 * Keeps static, process-wide bookkeeping for embedded YouTube players: a list of slots, the slot
 * being worked on, a data-only snapshot of the last played slot and a suspended flag. An instance
 * binds a player fragment. bindPlayer fills currentSlot, and the fragment's initialization
 * callback attaches the player, calls playSlot and then makes currentSlot the only tracked slot.
 * playSlot picks a link and resumes from a PageCache entry when it holds a positive refCount. The
 * release paths restore the views, save the player's d() value when it lies between zero and e(),
 * and call a() on the player.
 */
package com.belvalin.media;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.app.config.ConfigManager;
import com.belvalin.beans.NewsItem;
import com.belvalin.event.Label;
import com.belvalin.mvp.ui.main.newslist.presenter.action.ReportPresenter;
import com.belvalin.mvp.ui.newsdetail.cache.CacheEntry;
import com.belvalin.mvp.ui.newsdetail.cache.PageCache;
import com.belvalin.parse.news.NewsParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import de.greenrobot.event.EventBus;

public class YouTubeVideoManager {
    /**
     * Data-only copy made by cacheSlot; it holds no player and no views.
     */
    private static VideoSlot cachedSlot;
    /**
     * Slot that the last playSlot or prepareDetailSlot call worked on; the initialization callback
     * and stopCurrent act on it.
     */
    private static VideoSlot currentSlot;
    /**
     * Raw list of VideoSlot objects, cast on every read; after replaceSlot it holds a single slot.
     */
    private static List slots = new ArrayList();
    /**
     * Set by the fullscreen listener. While true, releaseOutsideRange does nothing and releaseSlot
     * calls a(false) on the player before tearing it down.
     */
    private static boolean suspended;

    public static VideoSlot getCachedSlot() {
        return cachedSlot;
    }

    /**
     * Chooses the parser call by source: "video" uses NewsParser.firstYoutube and "detail" uses
     * firstYoutubeId. Any other source, or a null item, gives an empty string, which playSlot
     * treats as nothing to play.
     */
    private static String buildLink(NewsItem item, String source) {
        if (item == null)
            return "";
        return source.equals("video") ? NewsParser.firstYoutube(item.json) : source.equals("detail") ? NewsParser.firstYoutubeId(item.json) : "";
    }

    /**
     * Acts on every slot whose index equals position, not just the first. Unlike releaseSlot,
     * which leaves the loading view visible, this hides the loading view and the overlay.
     */
    public static void showThumbnail(int position) {
        if (slots.size() > 0) {
            for (int i = 0; i < slots.size(); i++)
                if (((VideoSlot) slots.get(i)).index == position) {
                    VideoSlot slot = (VideoSlot) slots.get(i);
                    slot.thumbnail.setVisibility(View.VISIBLE);
                    slot.loadingView.setVisibility(View.GONE);
                    slot.overlayLayout.setVisibility(View.GONE);
                }
        }
    }

    // Releases every slot whose index lies outside the visible range, then drops all slots.
    public static void releaseOutsideRange(int minIndex, int maxIndex) {
        if (slots.size() != 0 && !suspended) {
            boolean hasReleaseSlot = false;
            Iterator iterator = slots.iterator();
            do {
                if (!iterator.hasNext())
                    break;
                VideoSlot slot = (VideoSlot) iterator.next();
                // Keeps slots whose index runs from minIndex - 1 through maxIndex. For example,
                // with 3 and 6, indexes 2 to 6 stay, while 1 or 7 are released.
                if (minIndex - 1 <= slot.index && slot.index <= maxIndex)
                    continue;
                releaseSlot(slot);
                hasReleaseSlot = true;
            } while (true);
            // The Label(1) post and the clear happen only if at least one slot was released;
            // otherwise the list is left untouched.
            if (hasReleaseSlot) {
                EventBus.getDefault().post(new Label(1));
                slots.clear();
            }
        }
    }

    public static void handleError(YouTubePlayer.ErrorReason error, NewsItem newsitem) {
        // Only declined restricted content is reported; every other reason is ignored.
        if (error == YouTubePlayer.ErrorReason.USER_DECLINED_RESTRICTED_CONTENT)
            ReportPresenter.reportYoutubeVideoError(newsitem);
    }

    public static void recordPosition(YouTubePlayer player, String id) {
        if (player != null) {
            int pos = player.d();
            // An entry is stored only while d() is below e(). The value goes into refCount under
            // the given id, which playSlot reads back when a slot's newsItem.id matches.
            if (pos < player.e()) {
                CacheEntry entry = new CacheEntry();
                entry.url = id;
                entry.refCount = pos;
                PageCache.getInstance().put(entry);
            }
        }
    }

    /**
     * Other slots are dropped without being released.
     */
    public static void replaceSlot(VideoSlot slot) {
        slots.clear();
        slots.add(slot);
    }

    public static void pauseVideo(String id) {
        Iterator iterator = slots.iterator();
        do {
            if (!iterator.hasNext())
                break;
            VideoSlot slot = (VideoSlot) iterator.next();
            // b() is called only for matching slots whose player returns true from c(). Exceptions
            // are printed and the loop continues.
            if (id.equals(slot.videoId) && slot.player != null && slot.player.c())
                try {
                    slot.player.b();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        } while (true);
    }

    /**
     * Instance method that writes the static currentSlot. The id passed to bindPlayer becomes
     * videoUrl, so playSlot uses it directly instead of calling buildLink.
     */
    private void prepareDetailSlot(String url, NewsItem newsitem) {
        currentSlot = createSlot();
        currentSlot.source = "detail";
        currentSlot.newsItem = newsitem;
        currentSlot.videoId = newsitem.id;
        currentSlot.videoUrl = url;
    }

    public static void setSuspended(boolean flag) {
        suspended = flag;
    }

    public static void releaseCachedSlot() {
        if (cachedSlot != null) {
            cachedSlot.release();
            // After this, getCachedSlot returns null until the next playSlot snapshot.
            cachedSlot = null;
        }
    }

    public static void playSlot(VideoSlot slot) {
        // Does nothing for a null slot, a slot without a newsItem, or one whose autoPlay flag came
        // back true from initialization.
        if (slot != null && slot.newsItem != null && !slot.autoPlay) {
            try {
                // currentSlot is updated before the player checks, so it changes even when nothing
                // ends up playing.
                currentSlot = slot;
                // Playback starts only when a player is attached and c() returns false.
                if (slot.player != null && !slot.player.c()) {
                    // The saved entry is looked up by newsItem.id, while savePosition stores it
                    // under videoId. The two match for slots built by prepareDetailSlot.
                    CacheEntry entry = PageCache.getInstance().getEntry(slot.newsItem.id);
                    String link;
                    if (!TextUtils.isEmpty(slot.videoUrl))
                        link = slot.videoUrl;
                    else
                        link = buildLink(slot.newsItem, slot.source);
                    if (!TextUtils.isEmpty(link)) {
                        // releaseSlot clears the stored link, so a later play rebuilds it through
                        // buildLink.
                        slot.videoUrl = link;
                        // Resume from the saved position when one exists
                        if (entry != null && entry.refCount > 0) {
                            slot.lastPosition = entry;
                            slot.player.a(link, entry.refCount);
                        } else {
                            slot.player.a(link);
                        }
                        // The snapshot is taken here, so cachedSlot carries the link and any
                        // lastPosition chosen above.
                        cacheSlot(slot);
                        slot.player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                            @Override
                            public void onError(YouTubePlayer.ErrorReason error) {
                                handleError(error, slot.newsItem);
                            }

                            @Override
                            public void a() {
                                AnalyticsEvents.logYoutubeLoad(true);
                            }

                            @Override
                            public void c() {
                                AnalyticsEvents.logYoutubePlay(true);
                            }

                            @Override
                            public void onLoaded(String s) {
                            }

                            @Override
                            public void b() {
                            }

                            @Override
                            public void d() {
                            }
                        });
                    }
                }
            } catch (IllegalStateException ex) {
                // An IllegalStateException from the player is shown as a long toast with its
                // message. Other exception types are not caught here.
                Toast.makeText(BelvaLinApp.getInstance(), ex.getMessage(), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    public static void rememberAndPlay(String id) {
        Iterator iterator = slots.iterator();
        do {
            if (!iterator.hasNext())
                break;
            VideoSlot slot = (VideoSlot) iterator.next();
            // Each matching slot that has a player first has its d() value stored under id, then
            // goes through playSlot. An exception affects only that slot.
            if (id.equals(slot.videoId) && slot.player != null)
                try {
                    CacheEntry entry = new CacheEntry();
                    entry.url = id;
                    entry.refCount = slot.player.d();
                    PageCache.getInstance().put(entry);
                    playSlot(slot);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        } while (true);
    }

    /**
     * Every slot is released before the list is cleared, whatever the suspended flag says.
     */
    public static void releaseAll() {
        for (int i = 0; i < slots.size(); i++)
            releaseSlot((VideoSlot) slots.get(i));
        slots.clear();
    }

    private static void releaseSlot(VideoSlot slot) {
        if (slot == null)
            return;
        // Views are detached and the thumbnail and loading view shown again before the player is
        // touched, so they still happen if a player call throws.
        if (slot.container != null) {
            slot.container.removeView(slot.overlayLayout);
            if (slot.playerContainer != null)
                slot.container.removeView(slot.playerContainer);
        }
        if (slot.thumbnail != null)
            slot.thumbnail.setVisibility(View.VISIBLE);
        if (slot.loadingView != null)
            slot.loadingView.setVisibility(View.VISIBLE);
        try {
            if (slot.player != null) {
                if (suspended)
                    slot.player.a(false);
                // A value is saved only when d() lies strictly between zero and e(). For example,
                // 0, or a value equal to e(), saves nothing.
                if (slot.player.d() > 0 && slot.player.d() < slot.player.e())
                    savePosition(slot);
                slot.player.a();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing the link makes the next playSlot rebuild it through buildLink.
        if (!TextUtils.isEmpty(slot.videoUrl))
            slot.videoUrl = "";
    }

    public static void pauseAll() {
        if (slots.size() > 0) {
            Iterator iterator = slots.iterator();
            do {
                if (!iterator.hasNext())
                    break;
                VideoSlot slot = (VideoSlot) iterator.next();
                try {
                    // A slot whose player is null throws inside the try and is caught, so the loop
                    // still reaches every slot.
                    slot.player.a(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (true);
        }
    }

    /**
     * Keyed by videoId, with the player's d() value stored in refCount.
     */
    private static void savePosition(VideoSlot slot) {
        CacheEntry entry = new CacheEntry();
        entry.url = slot.videoId;
        entry.refCount = slot.player.d();
        PageCache.getInstance().put(entry);
    }

    private static void cacheSlot(VideoSlot slot) {
        // Copies only data fields into a fresh VideoSlot; the player, the views, source and
        // autoPlay stay at their defaults.
        cachedSlot = new VideoSlot();
        cachedSlot.newsItem = slot.newsItem;
        cachedSlot.videoUrl = slot.videoUrl;
        cachedSlot.index = slot.index;
        cachedSlot.lastPosition = slot.lastPosition;
        cachedSlot.videoId = slot.videoId;
    }

    public static boolean isSuspended() {
        return suspended;
    }

    public static VideoSlot createSlot() {
        return new VideoSlot();
    }

    /**
     * Shared by every bindPlayer call on this instance. It fills whatever slot currentSlot holds
     * when the callback fires.
     */
    YouTubePlayer.OnInitializedListener playerListener;

    public YouTubeVideoManager() {
        playerListener = new YouTubePlayer.OnInitializedListener() {
            // A failure is ignored, so currentSlot gets no player and playSlot will not start
            // anything.
            @Override
            public void onInitializationFailure(YouTubePlayer.Provider providerError, YouTubeInitializationResult player) {
            }

            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider onPlayerError, YouTubePlayer layout, boolean load) {
                // The player and autoPlay flag are stored before playSlot runs, because playSlot
                // needs the player and skips the slot when autoPlay is true.
                currentSlot.player = layout;
                currentSlot.autoPlay = load;
                layout.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                    @Override
                    public void onFullscreen(boolean isFullscreen) {
                        // Entering fullscreen sets suspended, which stops releaseOutsideRange from
                        // tearing the player down.
                        setSuspended(isFullscreen);
                    }
                });
                playSlot(currentSlot);
                // Runs after playSlot, leaving this slot as the only tracked one.
                replaceSlot(currentSlot);
            }
        };
    }

    public void bindPlayer(YouTubePlayerFragment fragment, String id, NewsItem item) {
        String key = ConfigManager.getInstance().getConfig().getGoogleApiKey();
        // Must run before initialize, because the success callback reads currentSlot.
        prepareDetailSlot(id, item);
        fragment.initialize(key, playerListener);
    }

    public boolean isDifferentVideo(String url) {
        // False when there is no current slot or its videoUrl is empty. Otherwise the comparison
        // ignores case, so links that differ only in case count as the same video.
        return currentSlot != null && !TextUtils.isEmpty(currentSlot.videoUrl) && !currentSlot.videoUrl.equalsIgnoreCase(url);
    }

    public void stopCurrent() {
        if (currentSlot != null)
            try {
                // release keeps newsItem, videoId and videoUrl, and currentSlot itself is not set
                // to null.
                currentSlot.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * One record per list position. index is the value compared by showThumbnail and
     * releaseOutsideRange.
     */
    public static class VideoSlot {
        public int index;
        public NewsItem newsItem;
        public YouTubePlayer player;
        public String source;
        public com.belvalin.mvp.ui.newsdetail.cache.CacheEntry lastPosition;
        public boolean autoPlay;

        public RelativeLayout container;
        public LinearLayout overlayLayout;
        public RelativeLayout playerContainer;
        public ImageView thumbnail;
        public ImageView loadingView;
        public String videoId;

        /**
         * Strings start empty, so equals and TextUtils.isEmpty never meet null on a new slot.
         */
        public VideoSlot() {
            videoId = "";
            source = "";
            videoUrl = "";
        }

        public String videoUrl;

        /**
         * The player is set to null after a(), so a second release skips it. Data fields such as
         * newsItem, videoId, videoUrl and index survive.
         */
        public void release() {
            if (player != null) {
                try {
                    player.a();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                player = null;
            }
            overlayLayout = null;
            container = null;
            playerContainer = null;
            thumbnail = null;
            loadingView = null;
            lastPosition = null;
        }
    }
}
