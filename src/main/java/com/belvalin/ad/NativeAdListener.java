package com.belvalin.ad;

import com.belvalin.beans.NewsItem;
import com.simple.mvp.MvpView;

/**
 * Receives the native ad wrapped into a NewsItem by NativeAdPresenter.
 */
public interface NativeAdListener extends MvpView {
    /**
     * The ad arrives already wrapped as a NewsItem, the same type as a list entry.
     */
    void onLoadNativeAd(NewsItem newsItem);
}
