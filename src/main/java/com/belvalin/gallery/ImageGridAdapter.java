/*
 * RecyclerView adapter that shows GalleryPagerAdapter's related-item list as cards. The view type
 * is the item's own type: 7 gets an ad card through VideoCardViewHolder, and anything else gets a
 * title with a cover image loaded by Universal Image Loader. Clicks on image cards pass the
 * adapter position to the ClickListener.
 */
package com.belvalin.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.ad.holder.NativeAdHolder;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.listener.ClickListener;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.widgets.image.TopCropImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImageGridAdapter extends RecyclerView.Adapter {
  /**
   * Holds the caller's list by reference, so items appended by GalleryPagerAdapter are counted
   * here.
   */
  private final List items;
  /**
   * Static, and reassigned by every constructor call.
   */
  private static DisplayImageOptions displayOptions;
  ClickListener clickListener;

  public ImageGridAdapter(List items) {
    this.items = items;
    displayOptions = ImageOptions.fadeInOptions();
  }

  /**
   * Requires at least one entry in images; a non-empty thumbnail URL wins over the image URL,
   * which is how ad items built by insertAdItem get their cover.
   */
  private String getCoverUrl(NewsItem news) {
    ImageItem image = (ImageItem) news.images.get(0);
    ImageItem thumbnail = image.thumbnail;
    String url = thumbnail != null && !TextUtils.isEmpty(thumbnail.url)
        ? thumbnail.url : image.url;
    return url;
  }

  @Override public int getItemCount() {
    return items.size();
  }

  /**
   * The position is captured when binding and passed boxed to the listener, which casts it back to
   * Integer.
   */
  @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
    final NewsItem item = (NewsItem) items.get(position);
    if (viewHolder instanceof ImageCardViewHolder) {
      ImageCardViewHolder imageViewHolder = (ImageCardViewHolder) viewHolder;
      imageViewHolder.titleView.setText(item.getContent());
      String url = getCoverUrl(item);
      ImageLoader.getInstance().displayImage(url, imageViewHolder.coverImage, displayOptions);
      viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (clickListener != null) {
            clickListener.onClick(position);
          }
        }
      });
    } else if (viewHolder instanceof NativeAdHolder) {
      NativeAdHolder holder = (NativeAdHolder) viewHolder;
      holder.bind(position, item);
    }
  }

  public void setClickListener(ClickListener listener) {
    this.clickListener = listener;
  }

  /**
   * Returning the item's type lets onCreateViewHolder choose the ad layout for type 7.
   */
  @Override public int getItemViewType(int position) {
    NewsItem newsItem = getNewsItem(position);
    return newsItem.getType();
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder vh;
    Context context = parent.getContext();
    LayoutInflater inflater = LayoutInflater.from(context);
    View itemView;
    if (viewType == 7) {
      itemView = inflater.inflate(R.layout.ct, parent, false);
      vh = new VideoCardViewHolder(itemView);
    } else {
      itemView = inflater.inflate(R.layout.cq, parent, false);
      vh = new ImageCardViewHolder(itemView);
    }
    return vh;
  }

  public NewsItem getNewsItem(int position) {
    return (NewsItem) items.get(position);
  }

  public static class ImageCardViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TopCropImageView coverImage;

    public ImageCardViewHolder(View itemView) {
      super(itemView);
      coverImage = (TopCropImageView) itemView.findViewById(R.id.mh);
      titleView = (TextView) itemView.findViewById(R.id.ha);
    }

  }

  /**
   * Ad card holder whose line balancing between content and brand views is left empty.
   */
  public static class VideoCardViewHolder extends NativeAdHolder {

    public VideoCardViewHolder(View itemView) {
      super(itemView);
    }

    @Override protected DisplayImageOptions getDisplayOptions() {
      return ImageOptions.fadeInOptions();
    }

    @Override protected void balanceLines(TextView contentView, TextView brandView) {

    }
  }

}
