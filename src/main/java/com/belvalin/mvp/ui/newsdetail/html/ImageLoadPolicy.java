/*
 * Chooses how images and GIFs on the article page load, returning "ORIGIN", "THUMB" or "NONE"
 * based on the current network and the user's settings; NewsHtmlBuilder writes these values into
 * the page's CONFIG object.
 */
package com.belvalin.mvp.ui.newsdetail.html;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.AppConfig;
import com.belvalin.config.DynamicConfig;
import com.belvalin.mvp.ui.newsdetail.presenter.HDImagePresenter;
import com.belvalin.sync.NetworkChangeMonitor;

import java.util.List;

public final class ImageLoadPolicy {
    /**
     * Created on the first call and reused for the rest of the process.
     */
    private static HDImagePresenter.ImageConfig cachedPresenter = null;

    public static String getImageLoadType() {
        if(null==cachedPresenter) {
            cachedPresenter = new HDImagePresenter.ImageConfig(BelvaLinApp.getInstance());
        }

        NetworkChangeMonitor monitor = BelvaLinApp.getInstance().getPushManager();
        // Wi-Fi always gives ORIGIN, as does mobile data with the image setting on; the
        // large-image setting on mobile gives NONE; anything else, including no network, gives
        // THUMB.
        if(monitor.isWifi() || (monitor.isMobile() && cachedPresenter.isImageAction())) {
            return "ORIGIN";
        }
        if(AppConfig.getInstance().isImageSizeLarge() && monitor.isMobile()) {
            return "NONE";
        }
        return "THUMB";
    }

    public static String getGifLoadType(NewsItem newsItem) {
        NetworkChangeMonitor monitor = BelvaLinApp.getInstance().getPushManager();
        // Same ladder as for images, except that the second ORIGIN case is the item having a GIF
        // with autoplay enabled, checked whatever the network type.
        if(monitor.isWifi() || hasGifImage(newsItem)) {
            return "ORIGIN";
        }
        if(AppConfig.getInstance().isImageSizeLarge() && monitor.isMobile()) {
            return "NONE";
        }
        return "THUMB";
    }

    private static boolean hasGifImage(NewsItem newsItem) {
        // Full images are checked first and thumbnails only if no GIF was found; both lists are
        // iterated, so neither may be null.
        boolean hasGif = false;
        for(ImageItem item : (List<ImageItem>) newsItem.images) {
            if(item.isGif()) {
                hasGif = true;
            }
        }
        if(!hasGif) {
            for(ImageItem item : (List<ImageItem>) newsItem.thumbnails) {
                if(item.isGif()) {
                    hasGif = true;
                }
            }
        }
        return hasGif && DynamicConfig.getInstance().isAutoPlayGif();
    }
}
