/*
 * Shows a news item whose media is an animated GIF in a list row. A GifPlayer built over the row's
 * player container loads the item, and a thumbnail is loaded into the player's image view. The
 * image and thumbnail containers are sized within bounds taken from the screen, and the title,
 * source label and action helper are filled in. The listener set in bind records downloaded files
 * with the cache cleaner, logs load and play events, and, while auto-play is enabled, reports a
 * click and a full read. Auto-play runs through the AutoPlayable callbacks: a start plays only
 * when shouldAutoPlay allows it and registers the holder with PendingCallbacks, and a stop pauses
 * the player and unregisters the holder.
 */
package com.belvalin.ui.newslist.holders;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.DynamicConfig;
import com.belvalin.lite.R;
import com.belvalin.listener.ClickListener;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.presenter.SocialPresenter;
import com.belvalin.mvp.ui.main.newslist.utils.PendingCallbacks;
import com.belvalin.mvp.ui.newsdetail.tracking.ReadTimeTracker;
import com.belvalin.ui.action.ExtraActionHolder;
import com.belvalin.ui.action.NewsActionHolder;
import com.belvalin.media.AspectSizer;
import com.belvalin.ui.newslist.holder.NewsItemHolder;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.Logger;
import com.belvalin.utils.SpannableHelper;
import com.belvalin.utils.gifcache.GifCacheCleaner;
import com.belvalin.utils.helper.ClickGuard;
import com.dalriro.GifPlayer;
import com.dalriro.autoplay.item.AutoPlayable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GifNewsHolder extends NewsItemHolder implements AutoPlayable {
    /**
     * Static, so every instance shares these bounds. The first constructor sets them: width is
     * screen width minus 30dp (1080 px at density 3 gives 1080 - 90 = 990), and height is 200dp.
     */
    private static int maxImageWidth;
    private static int maxImageHeight;
    View imageContainer;
    private View playerContainer;
    View thumbnailContainer;
    public GifPlayer gifPlayer;
    private ReadTimeTracker readTracker;
    ImageButton shareButton;
    /**
     * Gates only the click and read reporting in the player listener, not playback itself. Nothing
     * in this class sets it back to true after disableAutoPlay.
     */
    private boolean autoPlayEnabled = true;
    private GifCacheCleaner gifFileHandler = new GifCacheCleaner();
    /**
     * Set by the first onGifLoaded, whether the load was automatic or manual. bind does not clear
     * it, so it stays true when the holder is reused.
     */
    private boolean gifPlayed = false;

    public GifNewsHolder(View itemView) {
        super(itemView);
        playerContainer = itemView.findViewById(R.id.jl);
        imageContainer = itemView.findViewById(R.id.u8);
        thumbnailContainer = itemView.findViewById(R.id.q6);
        gifPlayer = new GifPlayer(itemView.getContext(), playerContainer);
        sourceView = (TextView) findChildView(R.id.pg);
        shareButton = (ImageButton) findChildView(R.id.pc);
        bindClickListeners(itemView);

        // Both bounds are set together, so testing the width alone tells whether they have been
        // computed.
        if (maxImageWidth <= 0) {
            maxImageWidth = DeviceUtils.getScreenSize(getContext()).x - DeviceUtils.dpToPx(getContext(), 30.0F);
            maxImageHeight = DeviceUtils.dpToPx(getContext(), 200.0F);
        }
    }

    /**
     * On Wi-Fi this is true. On a mobile network it also needs the remote config flag. Any other
     * connection state gives false.
     */
    public static boolean shouldAutoPlay() {
        BelvaLinApp context = BelvaLinApp.getInstance();
        return DeviceUtils.isWifi(context) ||
                (DeviceUtils.isMobileNetwork(context) && DynamicConfig.getInstance().isAutoPlayGif());
    }

    /**
     * The row and the title both open the detail screen. The share button reads the newsItem field
     * at click time, so it shares whichever item was bound last.
     */
    private void bindClickListeners(View itemView) {
        if (titleView != null) {
            titleView.setOnClickListener(actionClickListener);
        }
        itemView.setOnClickListener(actionClickListener);
        if (shareButton != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap builds and attaches a new presenter before sharing, then logs the
                    // share with the "list" source and the item's template.
                    SocialPresenter presenter = new SocialPresenter(MainActivity.getInstance());
                    presenter.attach(getContext(), null);
                    presenter.shareToWhatsApp(newsItem);
                    AnalyticsEvents.logShare("list", "whatsapp", newsItem.template);
                }
            });
        }
    }

    /**
     * Asks AspectSizer.fitSize for a size that fits the image dimensions within the shared bounds.
     * It gives both containers that same width and height, so the thumbnail area matches the
     * player area.
     */
    private void resizeContainers(ImageItem imageItem) {
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) imageContainer.getLayoutParams();
        int[] vSize = AspectSizer.fitSize(imageItem.width, imageItem.height,
                maxImageWidth, maxImageHeight);
        imageParams.width = vSize[0];
        imageParams.height = vSize[1];
        imageContainer.setLayoutParams(imageParams);

        RelativeLayout.LayoutParams thumbParams = (RelativeLayout.LayoutParams) thumbnailContainer.getLayoutParams();
        thumbParams.width = vSize[0];
        thumbParams.height = vSize[1];
        thumbnailContainer.setLayoutParams(thumbParams);
    }

    /**
     * Opens no page: it starts the read tracker and finishes it at once with a ratio of 1.0,
     * recording a full read. The tracker is created on first use and then reused.
     */
    private void showDetailPage(NewsItem newsItem, int position) {
        if (readTracker == null) {
            readTracker = new ReadTimeTracker();
        }
        readTracker.start(newsItem, position);
        readTracker.finish(newsItem, 1.0f, NewsActionHolder.getNewsSource(cardHelper.isFavoriteList(), newsItem), null);
    }

    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            cardHelper.openDetail(newsItem);
        }
    };

    /**
     * Each event goes to Flurry with a parameter map and also to AnalyticsEvents, tagged "auto" or
     * "manual".
     */
    private void logGifLoading(boolean auto) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("loading", auto ? "auto" : "manual");

        FlurryAgent.logEvent("gif-loading", eventParams);
        AnalyticsEvents.logGifPlay(auto ? "auto":"manual");
    }

    private void logGifPlaying(boolean auto) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("playing", auto ? "auto" : "manual");
        FlurryAgent.logEvent("gif-playing", eventParams);
        AnalyticsEvents.logGifLoad(auto ? "auto":"manual");
    }

    /**
     * Clears pending callbacks, then goes through the same path as an auto-play start for the
     * holder's current position.
     */
    public void startPlayback() {
        PendingCallbacks.flushCallbacks();
        onVideoPlayStarted(itemView, getPosition());
    }

    public GifPlayer getGifPlayer() {
        return gifPlayer;
    }

    /**
     * Only the row and title listeners are removed; the share button keeps its listener.
     */
    public void clearClickListeners() {
        itemView.setOnClickListener(null);
        if (titleView != null) {
            titleView.setOnClickListener(null);
        }
    }

    public void disableAutoPlay() {
        autoPlayEnabled = false;
    }

    public boolean hasGifPlayed() {
        return gifPlayed;
    }

    @Override
    public void bind(final int position, final NewsItem newsItem) {
        // Clears queued callbacks before the holder is reused for a new item.
        PendingCallbacks.flushCallbacks();
        this.newsItem = newsItem;
        gifPlayer.load(newsItem.subType, newsItem.isTopic());
        // A new listener is set on each bind, and its callbacks capture this bind's position and
        // item.
        gifPlayer.setListener(new GifPlayer.GifPlayerListener() {
            @Override
            public void onGifDownloaded(File gifFile) {
                gifFileHandler.recordGif(gifFile);
                Logger.logError("", "### download gif file : " + gifFile.getAbsolutePath());
            }

            @Override
            public void onGifPlaying(boolean auto) {
                logGifPlaying(auto);
                // Only a manual play, with auto-play enabled, counts as a click and a full read.
                // Automatic starts are counted in onGifLoaded instead.
                if (!auto  && autoPlayEnabled) {
                    cardHelper.reportClick(newsItem);
                    cardHelper.recordDetailOpen(newsItem);
                    showDetailPage(newsItem, position);
                }
            }

            @Override
            public boolean onPlayRequested() {
                // Only when the item's type is 15 does a play request open the detail screen,
                // skipped on a rapid repeat click. The returned flag says whether the type
                // matched.
                boolean isVideo = newsItem.type == 15;
                if (isVideo && !ClickGuard.isRapidClick()) {
                    cardHelper.openDetail(newsItem);
                }
                return isVideo;
            }

            @Override
            public void onReady() {
                // Clears other pending callbacks, then queues this holder.
                PendingCallbacks.flushCallbacks();
                PendingCallbacks.addCallback(GifNewsHolder.this);
            }

            @Override
            public void onGifLoaded(boolean auto) {
                gifPlayed = true;
                logGifLoading(auto);
                if (auto  && autoPlayEnabled) {
                    cardHelper.reportClick(newsItem);
                    cardHelper.recordDetailOpen(newsItem);
                    showDetailPage(newsItem, position);
                }
            }
        });

        // Shows the first image when one exists. Otherwise it uses a bundled drawable and sizes
        // the containers from a fixed ImageItem, so they still get a size.
        if (newsItem.images.size() > 0) {
            ImageItem imageItem = pickImage(newsItem.images.get(0), false);
            loadImage(imageItem.url, gifPlayer.imageView);
            resizeContainers(imageItem);
        } else {
            gifPlayer.imageView.setImageResource(R.drawable.s);
            resizeContainers(new ImageItem(null, 2, 1));
        }

        if (titleView != null) {
            // Empty content clears the text but leaves the title's visibility as it was.
            if (!TextUtils.isEmpty(newsItem.getContent())) {
                titleView.setText(SpannableHelper.getInstance().preprocess(newsItem.getContent()));
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setText("");
            }
        }
        // The helper is created once per holder, and the favorite-list flag is applied only then,
        // not on later binds.
        if (cardHelper == null) {
            cardHelper = createHelper();
            cardHelper.bindLateViews(itemView);
            cardHelper.setFavoriteList(longPressEnabled);
        }
        cardHelper.bindItem(newsItem, position);

        attachLongClick(itemView);
        attachLongClick(imageContainer);

        // The item's imageUrl is shown as the source label, which is hidden when the value is
        // empty.
        if (sourceView != null) {
            if (!TextUtils.isEmpty(this.newsItem.imageUrl)) {
                sourceView.setText(this.newsItem.imageUrl);
                sourceView.setVisibility(View.VISIBLE);
            } else {
                sourceView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The view and position arguments are ignored. Playback starts only when the network rules in
     * shouldAutoPlay allow it.
     */
    @Override
    public void onVideoPlayStarted(View view, int position) {
        PendingCallbacks.flushCallbacks();
        if (shouldAutoPlay() && gifPlayer != null) {
            gifPlayer.play();
            PendingCallbacks.addCallback(this);
        }
    }

    @Override
    public void onVideoPlayStopped(View view, int position) {
        // Pauses the player and drops this holder from the pending callbacks, undoing
        // onVideoPlayStarted.
        if (gifPlayer != null) {
            gifPlayer.pause();
            PendingCallbacks.removeCallback(this);
        }
    }

    /**
     * Clicks are wired in the constructor instead, so this hook does nothing.
     */
    @Override
    public void bindClick(NewsItem newsItem, ClickListener clickListener) {
        // do nothing.
    }

    @Override
    protected NewsActionHolder createHelper() {
        return new ExtraActionHolder(itemView);
    }
}
