/*
 * Shows a news item as a video card with a thumbnail, title, category label and action bar, and
 * can play it inline in a YouTube player fragment. bind stores the position and item, sets up the
 * action helper and click listeners, and sizes the container from the first image. Tapping the
 * container leads to playVideoOrOpenDetail. When YouTube is installed, that method adds a wrapper
 * view whose id is the holder's hash code, installs a new VideoSlot with YouTubeVideoManager, puts
 * a player fragment in the wrapper and initializes it. playerInitListener hands the player to the
 * slot and calls onPlayerInitialized, which subclasses override. A failed initialization, or an
 * exception while starting, releases the manager and opens the detail screen instead.
 */
package com.belvalin.ui.newslist.holders;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.app.config.ConfigManager;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.event.Label;
import com.belvalin.lite.R;
import com.belvalin.listener.ClickListener;
import com.belvalin.mvp.ui.newsdetail.presenter.NewsDetailPresenter;
import com.belvalin.mvp.ui.newsdetail.tracking.ReadTimeTracker;
import com.belvalin.social.impl.EventTracker;
import com.belvalin.ui.action.ExtraActionHolder;
import com.belvalin.ui.action.NewsActionHolder;
import com.belvalin.media.YouTubeVideoManager;
import com.belvalin.ui.newslist.holder.NewsItemHolder;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.FontSizeHelper;
import com.belvalin.utils.LanguageManager;
import com.belvalin.utils.SpannableHelper;
import com.belvalin.utils.helper.ClickGuard;

import de.greenrobot.event.EventBus;

public class VideoHolderBase extends NewsItemHolder {
  protected int position;
  protected Context context;
  protected YouTubePlayerFragment playerFragment;
  /**
   * Set to hashCode() in the constructor. It is used both as the wrapper view's id and as the
   * target of the fragment replace, so the two must match.
   */
  protected int fragmentContainerId;
  protected RelativeLayout container;
  protected LinearLayout playerWrapper;
  protected ImageView playIcon;
  protected NewsActionHolder actionHelper;
  protected View actionBar;
  protected TextView adText;
  protected String apiKey;
  /**
   * Recorded by each successful initialization. configurePlayerInfo copies it into the slot before
   * the next initialization, so a slot gets the value from the previous one (false before the
   * first).
   */
  protected boolean fullscreen;
  protected YouTubeVideoManager.VideoSlot playerInfo;
  /**
   * Read-time tracker, created on first use by showDetailPage and then reused.
   */
  private ReadTimeTracker detailFragment;
  YouTubePlayer.OnInitializedListener playerInitListener = new YouTubePlayer.OnInitializedListener() {
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
      YouTubeVideoManager.releaseAll();
      if (playerFragment != null) {
        getActivityFragmentManager().beginTransaction().remove(playerFragment).commit();
      }
      mainImage.postDelayed(new Runnable() {
        @Override
        public void run() {
          mainImage.setVisibility(View.VISIBLE);
        }
      }, 200);
      openDetail(position);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean isFullscreen) {
      // The new player is stored in the slot that preparePlayerInfo installed.
      if (playerInfo != null) {
        playerInfo.player = player;
      }

      fullscreen = isFullscreen;

      // Any exception from setting the fullscreen listener is printed and ignored, so
      // initialization still goes on to start playback.
      try {
        player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
          @Override
          public void onFullscreen(boolean isSuspended) {
            YouTubeVideoManager.setSuspended(isSuspended);
          }
        });
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      // The click and detail-open are reported only after a successful initialization.
      onPlayerInitialized(player);
      actionHelper.reportClick(newsItem);
      actionHelper.recordDetailOpen(newsItem);
    }
  };

  public VideoHolderBase(View itemView) {
    super(itemView);
    context = getContext();
    // Falls back to the application instance when the view has no context.
    if (context == null) {
      context = BelvaLinApp.getInstance();
    }
    container = (RelativeLayout) itemView.findViewById(R.id.jl);
    mainImage = (ImageView) findChildView(R.id.q6);
    playIcon = (ImageView) findChildView(R.id.ae);
    actionBar = findChildView(R.id.lo);
    adText = (TextView) findChildView(R.id.q7);
    apiKey = ConfigManager.getInstance().getConfig().getGoogleApiKey();
    fragmentContainerId = hashCode();
  }

  protected void onPlayerInitialized(YouTubePlayer player) {
    YouTubeVideoManager.playSlot(playerInfo);
  }

  /**
   * YouTube channel items hide the action bar; all others show it. Nothing happens before an item
   * is bound.
   */
  private void updateActionBarVisibility() {
    if (actionBar != null && newsItem != null) {
      if (isYoutubeVideo()) {
        actionBar.setVisibility(View.GONE);
      } else {
        actionBar.setVisibility(View.VISIBLE);
      }
    }
  }

  private boolean isYoutubeVideo() {
    return !TextUtils.isEmpty(newsItem.channel) && newsItem.channel.equals("youtube_video");
  }

  /**
   * The wrapper must be added before the slot is prepared, because configurePlayerInfo reads
   * playerWrapper. It must also exist before the fragment replace, which targets its id.
   */
  private void startYoutubePlayer() {
    EventBus.getDefault().post(new Label(2));
    addPlayerContainer();

    preparePlayerInfo();
    playIcon.setVisibility(View.GONE);

    playerFragment = YouTubePlayerFragment.a();
    getActivityFragmentManager().beginTransaction().replace(fragmentContainerId, playerFragment).commit();
    playerFragment.initialize(apiKey, playerInitListener);
    attachLongClick(container);
  }

  private FragmentManager getActivityFragmentManager() {
    return ((Activity) context).getFragmentManager();
  }

  private void addPlayerContainer() {
    playerWrapper = new LinearLayout(context);
    playerWrapper.setGravity(Gravity.CENTER);
    playerWrapper.setOrientation(LinearLayout.VERTICAL);
    playerWrapper.setLayoutParams(new LinearLayout.LayoutParams
        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    playerWrapper.setId(fragmentContainerId);
    container.addView(playerWrapper);
  }

  /**
   * Releases everything the manager holds, then creates a new slot, fills it and installs it.
   */
  private void preparePlayerInfo() {
    YouTubeVideoManager.releaseAll();
    playerInfo = YouTubeVideoManager.createSlot();
    configurePlayerInfo(playerInfo);
    YouTubeVideoManager.replaceSlot(playerInfo);
  }

  /**
   * A zero or negative width skips resizing, which also avoids dividing by zero. The height is the
   * image height scaled to screen width, minus 80dp: a 640x360 image on a 1080 px screen at
   * density 3 gives 360*1080/640 = 607, and 607 - 240 = 367.
   */
  private void resizeContainer(ImageItem imageItem) {
    if (imageItem.width <= 0) {
      return;
    }
    Point screenSize = DeviceUtils.getScreenSize(getContext());
    int videoHeight = imageItem.height * screenSize.x / imageItem.width;
    RelativeLayout.LayoutParams containerParams =
        (RelativeLayout.LayoutParams) container.getLayoutParams();
    containerParams.width = screenSize.x;
    containerParams.height = videoHeight - DeviceUtils.dpToPx(context, 80.0F);
    container.setLayoutParams(containerParams);
  }

  /**
   * Records a full read (ratio 1.0) with the source "favorite" or "youtube_video", depending on
   * longPressEnabled.
   */
  private void showDetailPage(NewsItem newsItem, int position) {
    if (detailFragment == null) {
      detailFragment = new ReadTimeTracker();
    }
    detailFragment.start(newsItem, position);
    detailFragment.finish(newsItem, 1.0f,
        longPressEnabled ? "favorite" : "youtube_video", null);
  }

  /**
   * Posts an event wrapping the item on the default EventBus and returns nothing.
   */
  public static void shouldShowTip(NewsItem item) {
    com.belvalin.event.NewsItemHolder event = new com.belvalin.event.NewsItemHolder(item);
    EventBus.getDefault().post(event);
  }

  /**
   * Listeners are rebuilt on each bind so they capture the current position.
   */
  private void bindClickListeners(final int position) {
    container.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The container is briefly disabled before any check, so even taps that are ignored here
        // are debounced. Items that are not videos, and rapid repeat taps, stop here.
        ClickGuard.disableClickBriefly(container);
        if (newsItem == null || !newsItem.isVideo()) {
          return;
        }

        if (ClickGuard.isRapidClick()) {
          return;
        }

        playVideoOrOpenDetail(position);
      }
    });
    itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ClickGuard.disableClickBriefly(itemView);
        openDetail(position);
        shouldShowTip(newsItem);
      }
    });
    titleView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ClickGuard.disableClickBriefly(titleView);
        openDetail(position);
        shouldShowTip(newsItem);
      }
    });
  }

  @Override
  public void bind(int position, NewsItem newsItem) {
    this.position = position;
    this.newsItem = newsItem;
    // The helper is created once, but the favorite flag and the item are applied on every bind.
    if (actionHelper == null) {
      actionHelper = createHelper();
      actionHelper.bindLateViews(itemView);
    }
    actionHelper.setFavoriteList(longPressEnabled);
    actionHelper.bindItem(newsItem, position);
    bindClickListeners(position);
    // With no images, the thumbnail and container size from the previous binding are left as they
    // were.
    if (newsItem.images.size() > 0) {
      ImageItem imageItem = pickImage(newsItem.images.get(0), false);
      loadImage(imageItem.url, mainImage);
      resizeContainer(imageItem);
    }
    FontSizeHelper.getInstance().applyTextSize(titleView);
    titleView.setText(SpannableHelper.getInstance().preprocess(newsItem.getContent()));
    titleView.setVisibility(View.VISIBLE);
    // The category label is hidden when the value is empty or the literal string "null".
    if (TextUtils.isEmpty(newsItem.category) || "null".equals(newsItem.category)) {
      adText.setVisibility(View.GONE);
    } else {
      adText.setVisibility(View.VISIBLE);
      adText.setText(newsItem.category);
    }
    updateActionBarVisibility();
    attachLongClick(container);
  }

  /**
   * Fills the slot with this holder's views, position and item. The video id is the item's id, and
   * autoPlay comes from the fullscreen flag. Subclasses may override it.
   */
  protected void configurePlayerInfo(YouTubeVideoManager.VideoSlot playerInfo) {
    playerInfo.thumbnail = mainImage;
    playerInfo.overlayLayout = playerWrapper;
    playerInfo.container = container;
    playerInfo.index = position;
    playerInfo.loadingView = playIcon;
    playerInfo.videoId = newsItem.id;
    playerInfo.newsItem = newsItem;
    playerInfo.source = "video";
    playerInfo.autoPlay = fullscreen;
  }

  @Override
  public void bindClick(NewsItem newsItem, ClickListener clickListener) {

  }

  protected void openDetail(int position) {
    NewsDetailPresenter.jumpToDetailActivity(context, position, newsItem,
        longPressEnabled ? "favorite" : "youtube_video");
  }

  /**
   * When YouTube is installed, it tries inline playback. Any exception releases the cached slot
   * and all slots, posts the same Label(2) event and opens the detail screen. Either way, the tip
   * event and tracking follow.
   */
  protected void playVideoOrOpenDetail(int position) {
    if (DeviceUtils.isYoutubeInstalled(context)) {
      try {
        startYoutubePlayer();
        // The thumbnail is hidden and the read recorded only after the player started without
        // throwing.
        mainImage.setVisibility(View.INVISIBLE);
        showDetailPage(newsItem, position);
      } catch (Exception e) {
        YouTubeVideoManager.releaseCachedSlot();
        EventBus.getDefault().post(new Label(2));
        YouTubeVideoManager.releaseAll();
        openDetail(position);
      }
    } else {
      openDetail(position);
    }
    // event track
    shouldShowTip(newsItem);

    EventTracker.track(context, LanguageManager.getInstance().getLanguageId(context));
  }

  @Override
  protected NewsActionHolder createHelper() {
    return new ExtraActionHolder(itemView);
  }
}
