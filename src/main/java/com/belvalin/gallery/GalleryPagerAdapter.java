/*
 * Pager adapter over an article's images that adds extra pages once related articles are appended.
 * The final page shows the related items in a two-column grid. When there are at least 25 images,
 * a teaser page at index 20 offers a jump to the remaining images. getImageItem maps pager
 * positions back to image indices by skipping page 20. Tapping a related non-ad item in the grid
 * opens another GalleryBrowserActivity and records that item's id.
 */
package com.belvalin.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.d;
import com.belvalin.ui.newslist.holder.ArticleHolder;
import com.belvalin.photo.adapter.BaseImageAdapter;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.listener.ClickListener;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemResolver;
import com.belvalin.utils.CollectionUtils;
import com.belvalin.widgets.layoutmanager.FixedGridLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GalleryPagerAdapter extends BaseImageAdapter {
  /**
   * Related NewsItems plus at most one ad item; the same list instance is handed to every
   * ImageGridAdapter in footer pages.
   */
  private final List items = new ArrayList();

  /**
   * Ids of opened related items, kept without duplicates; read by the activity in onDestroy.
   */
  private ArrayList visitedIds = new ArrayList();
  private NewsItem newsItem;
  private OnLoadMoreListener loadMoreListener;
  OnBitmapLongPressListener longPressListener;

  /**
   * The image list is chosen before the super call, which is why selectImages is static.
   */
  public GalleryPagerAdapter(Context context, NewsItem newsItem) {
    super(context, selectImages(newsItem));
    this.newsItem = newsItem;
  }

  /**
   * Every footer page inflates the related-items grid; shouldTease adds the teaser row for page
   * 20. Example: 30 images give diff 10 for the formatted text.
   */
  private View createFooterView(ViewGroup container, boolean shouldTease) {
    View view = inflateView(container, R.layout.cr);
    if (shouldTease) {
      LinearLayout tease = (LinearLayout) view.findViewById(R.id.mi);
      TextView teaseText = (TextView) view.findViewById(R.id.mj);
      String textFormat = container.getResources().getString(R.string.bn);
      int diff = images.size() - 20;
      teaseText.setText(String.format(textFormat, diff));

      tease.setVisibility(View.VISIBLE);
      tease.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
          }
        }
      });
    }
    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.mk);
    FixedGridLayoutManager layoutManager =
        new FixedGridLayoutManager(container.getContext(), 2);
    recyclerView.setLayoutManager(layoutManager);
    ImageGridAdapter gridAdapter = new ImageGridAdapter(items);
    gridAdapter.setClickListener(new ClickListener() {
      // pos is the grid adapter position passed by ImageGridAdapter's click handler.
      public void openItem(Integer pos) {
        NewsItem newsItem = gridAdapter.getNewsItem(pos);
        openGallery(newsItem,pos);
      }

      @Override public void onClick(Object event) {
        openItem((Integer) event);
      }
    });
    recyclerView.setAdapter(gridAdapter);

    return view;
  }

  /**
   * Null gives an empty string; when isOnline() is true and a thumbnail URL exists, the thumbnail
   * is used instead of the full URL.
   */
  private String getImageUrl(ImageItem image) {
    String url;
    if (image == null) {
      url = "";
    } else {
      url = image.url;
      if (BelvaLinApp.getInstance().getPushManager().isOnline()) {
        if (image.thumbnail != null
            && !TextUtils.isEmpty(image.thumbnail.url)) {
          url = image.thumbnail.url;
        }
      }
    }
    return url;
  }

  /**
   * Type 7 (ad) items are not opened; other items are recorded once in visitedIds and then opened.
   */
  private void openGallery(NewsItem newsItem, int position) {
    if (newsItem.getType() != 7) {

      if(!visitedIds.contains(newsItem.id)) {
        visitedIds.add(newsItem.id);
      }
      startGalleryActivity(newsItem,position);
    }
  }

  /**
   * Uses thumbnails when that list is non-empty and the full images otherwise; a null item gives
   * an immutable empty list.
   */
  private static List selectImages(NewsItem item) {
    List images;
    if (item == null) {
      images = Collections.emptyList();
    } else {
      images = item.thumbnails.size() > 0 ? item.thumbnails : item.images;
    }
    return images;
  }

  /**
   * The item travels through NewsItemResolver.postNewsItem, and the new activity reads it with
   * getNewsItem. The context must be an Activity for the transition cast.
   */
  private void startGalleryActivity(NewsItem newsItem,int position)
  {
    Intent gallery = new Intent(context, GalleryBrowserActivity.class);
    gallery.putExtra("news_position", position);
    gallery.putExtra("news_source", "galary");
    NewsItemResolver.postNewsItem(newsItem);
    context.startActivity(gallery);
    ((Activity)context).overridePendingTransition(R.anim.v, 0);
    reportOpen(newsItem);
  }

  private void reportOpen(NewsItem newsItem) {
    ArticleHolder.recordNewsRead(newsItem, false);
  }

  /**
   * Scans the related items for a type-7 entry.
   */
  private boolean hasAdItem() {
    boolean foundAd = false;
    for (Object aItem : items) {
      NewsItem item = (NewsItem) aItem;
      if (item.type == 7) {
        foundAd = true;
        break;
      }
    }
    return foundAd;
  }

  public ArrayList getVisitedIds(){
    return visitedIds;
  }

  /**
   * Runs only when related items exist and none is an ad, so at most one ad is added. The ad's
   * image URL is wrapped as images[0].thumbnail, because ImageGridAdapter.getCoverUrl reads from
   * there.
   */
  public void insertAdItem(NewsItem news) {
    if (items.size() != 0 && !hasAdItem()) {
      d ad = (d) news.adInfo.ad;
      ImageItem image = new ImageItem();
      image.url = ad.d().a();

      ImageItem image2 = new ImageItem();
      image2.thumbnail = image;

      List images = new ArrayList();
      images.add(image2);
      news.images = images;

      items.add(news);
    }
  }

  public void setLoadMoreListener(OnLoadMoreListener listener) {
    this.loadMoreListener = listener;
  }

  public void setLongPressListener(OnBitmapLongPressListener longPressListener) {
    this.longPressListener = longPressListener;
  }

  /**
   * Clears the long press while loading, so an earlier bitmap is not offered for a page that is
   * still loading.
   */
  @Override protected void showLoading(ImageHolder holder) {
    holder.imageView.setOnLongClickListener(null);
  }

  protected void bindItem(ImageHolder holder, int pos, ImageItem item) {
    String url = getImageUrl(item);
    loadImage(holder, pos, url);
  }

  @Override protected void bindHolder(ImageHolder holder, int pos, Object item) {
    bindItem(holder, pos, (ImageItem) item);
  }

  /**
   * Each loaded page's handler captures its own bitmap.
   */
  @Override protected void onImageLoaded(ImageHolder holder, final Bitmap bitmap) {
    holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View v) {
        if (longPressListener != null) {
          longPressListener.onLongPress(bitmap);
        }
        return false;
      }
    });
  }

  /**
   * The first non-empty append makes hasItems true, and notifyDataSetChanged makes the pager
   * re-read the larger getCount.
   */
  public void appendItems(List images) {
    if (!CollectionUtils.isNullOrEmpty(images)) {
      items.addAll(images);

      notifyDataSetChanged();
    }
  }

  @Override public String getUrl(int position) {
    return getImageUrl(getImageItem(position));
  }

  public boolean hasItems() {
    return items.size() > 0;
  }

  // An extra page at index 20 when at least 5 more images follow
  public boolean shouldShowFooter() {
    // Example: 25 images give 5 and true, and 24 give false; without related items this is always
    // false.
    return hasItems() && images.size() - 20 >= 5;
  }

  /**
   * The last page is tested first, so it always gets the grid without the teaser; page 20 gets the
   * teaser only when a footer is shown.
   */
  @Override protected ImageHolder createViewHolder(ViewGroup container, int pos) {
    int lastPos = getCount() - 1;
    ImageHolder viewHolder;
    if (items.size() > 0 && pos == lastPos) {

      View footer = createFooterView(container, false);
      viewHolder = new ImageHolder(footer);
      container.addView(viewHolder.root);
    } else if (items.size() > 0 && shouldShowFooter() && pos == 20) {

      View footer = createFooterView(container, true);
      viewHolder = new ImageHolder(footer);
      container.addView(viewHolder.root);
    } else {
      viewHolder = super.createViewHolder(container, pos);
    }
    return viewHolder;
  }

  /**
   * Example: 30 images with a footer give a count of 32. Position 21 returns images[20], position
   * 20 returns null, and the end page 31 maps to index 30, which is out of range and gives null.
   * Without a footer, the end page index equals the image count and also gives null.
   */
  public ImageItem getImageItem(int position) {
    ImageItem item = null;
    int imageItemCount = images.size();
    if (position < 0 || position >= getCount()) {
      // ignore invalid and empty items
    } else {
      if (shouldShowFooter()) {
        if (position < 20) {
          //get normal image item
          if (position < imageItemCount) {
            item = (ImageItem) images.get(position);
          }
        } else if (position > 20) {
          // bypass built-in footer page
          if ((position - 1) < imageItemCount) {
            item = (ImageItem) images.get(position - 1);
          }
        }
      } else {
        if (position < imageItemCount) {
          item = (ImageItem) images.get(position);
        }
      }
    }
    return item;
  }

  @Override public Object getItem(int i) {
    return getImageItem(i);
  }

  /**
   * Example: 30 images with related items give the base count plus 2; 10 images give plus 1; with
   * no related items, no page is added.
   */
  @Override public int getCount() {
    int addedPage = 0;
    if (hasItems()) {
      int count = super.getCount();
      if (shouldShowFooter()) {
        // Add 2 for the custom page and a built-in footer view
        addedPage = 2;
      } else {
        // Just add 1 page after the master page
        addedPage = 1;
      }
      return count + addedPage;
    } else {
      return super.getCount();
    }
  }

  public interface OnLoadMoreListener {
    void onLoadMore();
  }

  public interface OnBitmapLongPressListener {
    void onLongPress(Bitmap bitmap);
  }
}
