/*
 * A YouTube video card built on VideoHolderBase. It sets the source label and colors the title by
 * read state. After the player initializes, it attaches a state listener before starting the slot.
 * When the listener's d() callback fires, it shows the slot's thumbnail, resets the page-cache
 * count for the item, and inflates an overlay with share views into the container. A control in
 * that overlay removes it and calls playVideoOrOpenDetail again. Opening the detail screen marks
 * the item read first.
 */
package com.belvalin.ui.newslist.holders;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayer;
import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.newsdetail.cache.PageCache;
import com.belvalin.ui.action.NewsActionHolder;
import com.belvalin.ui.action.ShareActionHolder;
import com.belvalin.media.YouTubeVideoManager;

public class YoutubeNewsHolder extends VideoHolderBase {
  private RelativeLayout youtubeContainer;
  private ShareActionHolder videoHelper;
  private LayoutInflater inflater;

  public YoutubeNewsHolder(View v) {
    super(v);
  }

  @Override
  public void bind(int position, NewsItem newsItem) {
    super.bind(position, newsItem);
    // The inflater is set on bind, which runs before any tap can start the player.
    // setupYoutubeView depends on it.
    inflater = LayoutInflater.from(context);
    bindBadge(newsItem);
    applyTitleColor(titleView, newsItem);
  }

  private void applyTitleColor(TextView titleView, NewsItem newsItem) {
    titleView.setTextColor(newsItem.selected ? readColor : unreadColor);
  }

  /**
   * The item's imageUrl is used as the label. Otherwise a string resource is used, and with no
   * context the text stays unchanged.
   */
  private void bindBadge(NewsItem newsItem) {
    if (!TextUtils.isEmpty(newsItem.imageUrl)) {
      sourceView.setText(newsItem.imageUrl);
    } else if (context != null) {
      sourceView.setText(context.getText(R.string.i8));
    }
  }

  @Override
  protected void onPlayerInitialized(YouTubePlayer player) {
    player.setPlayerStateChangeListener(playerStateListener);
    YouTubeVideoManager.playSlot(playerInfo);
  }

  /**
   * Only d() and onError do work; the other callbacks are empty.
   */
  YouTubePlayer.PlayerStateChangeListener playerStateListener = new YouTubePlayer.PlayerStateChangeListener() {
    @Override
    public void a() {
    }

    @Override
    public void b() {
    }

    @Override
    public void c() {
    }

    @Override
    public void d() {
      YouTubeVideoManager.showThumbnail(position);
      setupYoutubeView();
      if(newsItem != null) {
        PageCache.getInstance().resetCount(newsItem.id);
      }
    }

    @Override
    public void onLoaded(String videoId) {
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason reason) {
      YouTubeVideoManager.handleError(reason, newsItem);
    }

    // Removes any earlier overlay first, so repeated d() calls do not stack copies. inflate with a
    // root attaches the layout and returns the root, so the lookup below searches the container.
    private void setupYoutubeView() {
      if (container != null && youtubeContainer != null) {
        container.removeView(youtubeContainer);
      }
      videoHelper = new ShareActionHolder(itemView);
      videoHelper.setFavoriteList(longPressEnabled);
      videoHelper.bindItem(newsItem, position);
      View itemView = inflater.inflate(R.layout.eq, container);
      youtubeContainer = (RelativeLayout) itemView.findViewById(R.id.q8);
      videoHelper.bindShareViews(youtubeContainer);
      youtubeContainer.findViewById(R.id.q_).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          container.removeView(youtubeContainer);
          playVideoOrOpenDetail(position);
        }
      });

      // The slot keeps a reference to the overlay.
      playerInfo.playerContainer = youtubeContainer;
      youtubeContainer.setVisibility(View.VISIBLE);
    }
  };

  @Override
  protected void openDetail(int position) {
    markRead(newsItem);
    super.openDetail(position);
  }

  @Override
  protected NewsActionHolder createHelper() {
    return new ShareActionHolder(itemView);
  }
}
