/*
 * Base row for news items with one main image: bind picks an image, loads it and updates a
 * picture-count badge, then logs an analytics event for app-update items. Image choice goes
 * through showTip and pickImage, which subclasses reshape by overriding showTip or isLargeImage.
 * Loading goes through universal-image-loader, or, on a mobile network with the large-image
 * setting on, shows a cached bitmap or placeholder and passes the URL to LocalImageLoader.
 */
package com.belvalin.ui.newslist.holder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.AppConfig;
import com.belvalin.image.LocalImageLoader;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.sync.NetworkChangeMonitor;
import com.belvalin.ui.holder.news.NewsListHolder;
import com.belvalin.utils.CollectionUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

public class NewsItemHolder extends NewsListHolder {

    /**
     * Static, so the first constructor run sets it to "P" for every later holder.
     */
    private static String countSuffix = "";

    public ImageView mainImage = null;
    protected View mImageContainer;
    /**
     * The push manager, used here only for its mobile-network check.
     */
    protected NetworkChangeMonitor mSettings = BelvaLinApp.getInstance()
        .getPushManager();
    private TextView mCountText;

    public NewsItemHolder(View itemView) {
        this(itemView, false);
    }

    public NewsItemHolder(View itemView, boolean sourceHidden) {
        super(itemView);
        mainImage = (ImageView) findChildView(R.id.mm);
        this.sourceHidden = sourceHidden;
        mImageContainer = findChildView(R.id.p5);
        mCountText = (TextView) findChildView(R.id.px);
        // 设置计数后缀, 目前为P
        if (TextUtils.isEmpty(countSuffix)) {
            countSuffix = "P";
        }
    }

    private boolean shouldDeferImageLoad() {
        return mSettings.isMobile() && AppConfig.getInstance().isImageSizeLarge();
    }

    private boolean shouldSkipLoad(String url, ImageView imageView) {
        return imageView == null || TextUtils.isEmpty(url) || shouldDeferImageLoad();
    }

    public static Bitmap getCachedBitmap(String url) {
        List<Bitmap> cacheList = MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache());
        return CollectionUtils.isNotEmpty(cacheList) ? cacheList.get(0) : null;
    }

    private void logAppUpdateShow(NewsItem item) {
        if (item.type == 17) {
            // Reads appInfo.id, so items of this type need appInfo set.
            AnalyticsEvents.logUpdateShow(item.appInfo.id, "article_list");
        }
    }

    private void bindBadge(NewsItem item) {
        if (mCountText != null) {
            // 若是缩略图, 则优先显示
            int count = item.thumbnails.size() > 0 ? item.thumbnails.size() : item.images.size();
            mCountText.setText(count + countSuffix);
            // Hidden for type 3 with exactly three pictures and for any count of one or less: type
            // 3 with 3 gives GONE, type 1 with 3 shows "3P", and a count of 1 gives GONE whatever
            // the type.
            int visibility = (item.getType() != 3 || count != 3) ? View.VISIBLE : View.GONE;
            visibility = count <= 1 ? View.GONE : visibility;
            mCountText.setVisibility(visibility);
        }
    }

    protected DisplayImageOptions getDisplayOptions() {
        return ImageOptions.nextFadeOptions();
    }

    protected int getPlaceholderRes() {
        return ImageOptions.defaultPlaceholderRes();
    }

    protected ImageItem pickImage(ImageItem image, boolean preferThumb) {
        // Falls back to the image itself when it has no thumbnail; the full image is used only for
        // a large image with preferThumb false, and this class never reports an image as large.
        if (!isLargeImage(image) || preferThumb) {
            return image.thumbnail == null ? image : image.thumbnail;
        }
        return image;
    }

    @Override
    public void bind(int position, NewsItem item) {
        super.bind(position, item);
        ImageItem image = showTip(item);
        loadImage(image.url, mainImage);

        bindBadge(item);
        logAppUpdateShow(item);
    }

    protected void loadImage(String url, ImageView imageView) {
        loadImage(url, imageView, null);
    }

    /**
     * 绘制图片.
     * 如果需要做wifi自适应, 则需要由我们自己来设置;
     * 若不需要wifi自适应, 则直接使用universal-image-loader
     */
    protected void loadImage(String url, ImageView imageView, ImageLoadingListener listener) {
        if (shouldSkipLoad(url, imageView)) {
            if (imageView != null) {
                // Even when the load is skipped, a bitmap already in memory for this URL is shown,
                // else the placeholder.
                Bitmap bitmap = getCachedBitmap(url);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageResource(getPlaceholderRes());
                }
            }
            // 针对wifi自适应的情况, 交由本地图片加载器加载
            if (shouldDeferImageLoad() && !TextUtils.isEmpty(url) && imageView != null) {
                LocalImageLoader.getInstance().loadImage(url, imageView, listener);
            }
        } else {
            try {
                ImageLoader.getInstance().displayImage(url, imageView, getDisplayOptions(), listener);
            } catch (OutOfMemoryError e) {
                // A load that runs out of memory only clears the memory cache; this image is not
                // retried here.
                ImageLoader.getInstance().clearMemoryCache();
            }
        }
    }

    protected boolean isLargeImage(ImageItem image) {
        return false;
    }

    protected ImageItem showTip(NewsItem item) {
        if (item.images.size() > 0) {
            // hasComments is passed as the preferThumb flag.
            return pickImage((ImageItem) item.images.get(0), item.hasComments);
        } else if (item.images.size() == 0 && item.thumbnails.size() > 0) {
            return pickImage((ImageItem) item.thumbnails.get(0), item.hasComments);
        }
        // An item with no pictures at all gives a fresh ImageItem.
        return new ImageItem();
    }
}
