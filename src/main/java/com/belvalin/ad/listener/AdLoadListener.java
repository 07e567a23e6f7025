/*
 * Lets a view receive a news item along with the ad loader behind it.
 */
package com.belvalin.ad.listener;

import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.beans.NewsItem;
import com.simple.mvp.MvpView;

public interface AdLoadListener extends MvpView {
    void onLoadNativeAd(NewsItem newsItem, BaseAdLoader adLoader);
}
