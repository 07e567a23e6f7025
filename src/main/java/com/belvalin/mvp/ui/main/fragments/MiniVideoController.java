/*
 * Shows a small floating YouTube player in the bottom-right corner of a parent view for the slot
 * cached by YouTubeVideoManager. scheduleShow posts showVideo to the main thread after 400 ms.
 * showVideo checks the slot, lazily builds the container and player fragment, and initializes the
 * fragment with the configured API key. On success, playback starts at a cached position when one
 * is positive. Tapping the container records the position and opens VideoDetailActivity, while
 * pause, resume and release record the position for the cached slot before acting on the player.
 */
package com.belvalin.mvp.ui.main.fragments;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.belvalin.media.YouTubeVideoManager;
import com.belvalin.app.config.ConfigManager;
import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.newsdetail.VideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.cache.CacheEntry;
import com.belvalin.mvp.ui.newsdetail.cache.PageCache;
import com.belvalin.mvp.ui.newsdetail.fragment.VideoFragment;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemResolver;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.widgets.MiniVideoContainer;

public class MiniVideoController {
    /**
     * Static, so every controller instance shares it; set true once playback starts and cleared
     * only in hide.
     */
    public static boolean playing = false;
    ViewGroup parent;
    Context context;
    FragmentManager fragmentManager;
    private MiniVideoContainer container;
    /**
     * Bound to the main looper so the delayed show touches views and fragment transactions on the
     * UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private YouTubePlayerFragment playerFragment;
    private YouTubePlayer youTubePlayer;
    /**
     * One dp in pixels, computed once in the constructor and applied to all four sides of the
     * container.
     */
    private int padding;

    public MiniVideoController(ViewGroup parent, FragmentManager fragmentManager) {
        this.parent = parent;
        this.context = parent.getContext();
        this.fragmentManager = fragmentManager;
        padding = DeviceUtils.dpToPx(context, 1.0F);
    }

    private void playVideo(YouTubePlayer player, YouTubeVideoManager.VideoSlot slot) {
        // Kept so the click handler, pause, resume and release can reach the player later.
        youTubePlayer = player;
        CacheEntry entry = PageCache.getInstance().getEntry(slot.videoId);
        // The start value is chosen in order: the page cache entry's refCount if positive, else
        // lastPosition's refCount if positive, else the URL alone; e.g. a cache refCount of 0 with
        // a lastPosition refCount of 1200 takes the second branch and passes 1200.
        if (entry != null && entry.refCount > 0) {
            player.a(slot.videoUrl, entry.refCount);
        } else if (slot.lastPosition != null && slot.lastPosition.refCount > 0) {
            player.a(slot.videoUrl, slot.lastPosition.refCount);
        } else {
            player.a(slot.videoUrl);
        }
        playing = true;
    }

    private void openVideoDetail(YouTubeVideoManager.VideoSlot slot) {
        YouTubeVideoManager.recordPosition(youTubePlayer, slot.videoId);
        NewsItem item = slot.newsItem;
        Intent intent = new Intent();
        intent.setClass(context, VideoDetailActivity.class);
        intent.putExtra("list_pos", slot.index);
        intent.putExtra("from_mini_video", true);
        intent.putExtra("news_source", "mini_video");
        // The news item travels through NewsItemResolver, not the intent; the intent carries only
        // the list index and source markers.
        NewsItemResolver.postNewsItem(item);
        context.startActivity(intent);
    }

    /**
     * Any one condition blocks showing: null slot or item, empty URL, a top item, a non-video
     * item, or the YouTube app not enabled.
     */
    private boolean isUnplayable(YouTubeVideoManager.VideoSlot slot) {
        return slot == null ||
                slot.newsItem == null ||
                TextUtils.isEmpty(slot.videoUrl) ||
                slot.newsItem.top ||
                !slot.newsItem.isVideo() ||
                !DeviceUtils.isAppEnabled(context, "com.google.android.youtube");
    }

    private void loadVideo(final YouTubeVideoManager.VideoSlot slot) {
        if (slot != null) {
            String key = ConfigManager.getInstance().getConfig().getGoogleApiKey();
            // Initialization is asynchronous; playback begins only in the success callback, and a
            // failure leaves the container visible with nothing started.
            playerFragment.initialize(key, new YouTubePlayer.OnInitializedListener() {
                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                }

                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                    playVideo(player, slot);
                }
            });
        }
    }


    private void showVideo() {
        YouTubeVideoManager.VideoSlot slot = YouTubeVideoManager.getCachedSlot();
        if (!isUnplayable(slot)) {
            ensureContainer();
            container.setVisibility(View.VISIBLE);
            loadVideo(slot);
            container.setVideoClickListener(new MiniVideoContainer.OnVideoClickListener() {
                @Override
                public void onVideoClick(View v) {
                    // The slot is read again on click because the cached slot may have changed or
                    // been released since the container was shown.
                    YouTubeVideoManager.VideoSlot slot = YouTubeVideoManager.getCachedSlot();
                    if (!isUnplayable(slot)) {
                        openVideoDetail(slot);
                    }
                }
            });
        }
    }

    private void ensureContainer() {
        if (container == null) {
            container = new MiniVideoContainer(context);
            // The container is 200 dp wide with wrapped height, anchored bottom-right with 10 dp
            // margins; these rules only take effect when parent is a RelativeLayout.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(context, 200.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.bottomMargin = DeviceUtils.dpToPx(context, 10.0F);
            lp.rightMargin = DeviceUtils.dpToPx(context, 10.0F);
            container.setLayoutParams(lp);
            container.setBackgroundColor(context.getResources().getColor(R.color.bh));
            container.setPadding(padding, padding, padding, padding);
            parent.addView(container);
            // The fragment is created only alongside the first container, so later calls reuse
            // both.
            if (playerFragment == null) {
                playerFragment = VideoFragment.newInstance();
                // replace() needs a view id on the container, and the controller's hashCode
                // supplies one.
                container.setId(hashCode());
                fragmentManager.beginTransaction().replace(container.getId(), playerFragment).commit();
            }
        }
    }

    public void scheduleShow() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showVideo();
            }
        }, 400L);
    }

    /**
     * Does nothing if the container was never built.
     */
    public void hide() {
        if (container != null) {
            playing = false;
            container.setVisibility(View.GONE);
            YouTubeVideoManager.releaseCachedSlot();
        }
    }

    public void pause() {
        // Exceptions from the player are caught and printed, so pause never throws to its caller.
        try {
            if (youTubePlayer != null) {
                YouTubeVideoManager.VideoSlot slot = YouTubeVideoManager.getCachedSlot();
                if (slot != null && !TextUtils.isEmpty(slot.videoId)) {
                    YouTubeVideoManager.recordPosition(youTubePlayer, slot.videoId);
                }
                youTubePlayer.b();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resume() {
        try {
            // Acts only when a player exists, c() returns false and the fragment exists; it then
            // calls a() and reinitializes with the current cached slot, which loadVideo skips if
            // null.
            if (youTubePlayer != null && !youTubePlayer.c() && playerFragment != null) {
                youTubePlayer.a();
                loadVideo(YouTubeVideoManager.getCachedSlot());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        if (youTubePlayer != null) {
            try {
                YouTubeVideoManager.VideoSlot slot = YouTubeVideoManager.getCachedSlot();
                if (slot != null && !TextUtils.isEmpty(slot.videoId)) {
                    YouTubeVideoManager.recordPosition(youTubePlayer, slot.videoId);
                }
                youTubePlayer.a();
                // Clearing the reference makes later pause and resume skip the player, while the
                // fragment and container stay in place.
                youTubePlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
