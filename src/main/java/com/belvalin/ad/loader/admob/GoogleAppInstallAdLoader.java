/*
 * AdMob app-install loader. initAdLoader registers an event listener and registers this object
 * through a(this). Each result that arrives while adLoader is set is either stored in
 * AdCacheManager or presented to the attached view and followed by loadPendingAd. Presenting wraps
 * the ad in a NewsItem, keeps its AdItem in currentAdItem for click logging, and logs an
 * impression.
 */
package com.belvalin.ad.loader.admob;

import android.util.Log;

import com.google.android.gms.ads.formats.c_2;
import com.belvalin.ad.cache.AdCacheManager;
import com.belvalin.ad.factory.AdItemFactory;
import com.belvalin.ad.listener.AdLoadListener;
import com.belvalin.ad.model.AdItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.utils.Logger;

/**
 * Google AdMob 应用安装广告加载器
 */
public class GoogleAppInstallAdLoader extends GoogleAdLoader
        implements c_2.a_2 {
    private AdItem currentAdItem;

    public GoogleAppInstallAdLoader(String adIdentifier) {
        this(adIdentifier, false);
    }

    /**
     * emptyCache is stored as useCache, and true enables the cache branches in loadAd and
     * onAppInstallAdLoaded.
     */
    public GoogleAppInstallAdLoader(String adIdentifier, boolean emptyCache) {
        this.placementId = adIdentifier;
        this.useCache = emptyCache;
    }

    @Override
    protected void initAdLoader() {
        adLoader = this.createAdLoaderBuilder()
                .a(new com.google.android.gms.ads.a_2() {
                    @Override
                    public void a() {
                        super.a();
                        // Sends a click log using the most recently created item's image URL.
                        // Before any item exists, nothing is logged.
                        if (currentAdItem != null) {
                            sendAdClickLog("google", currentAdItem.imageUrl);
                        }
                    }

                    @Override
                    public void a(int errorCode) {
                        super.a(errorCode);
                        Log.e("GoogleAppAdLoader", "##ad_trace## goo app Native ads loaded errorCode :" + errorCode);
                        notifyAdLoadFailed();
                    }

                    @Override
                    public void b() {
                        super.b();
                        Logger.logError("GoogleAppAdLoader", "google Native ads loaded");
                        notifyAdLoaded();
                    }
                })
                .a(this)
                .a();
    }

    public AdItem createAdItem(final c_2 ad) {
        // Each conversion overwrites currentAdItem, so a later ad replaces the item used for click
        // logging.
        currentAdItem = AdItemFactory.fromAdMobAppInstall(ad);
        return currentAdItem;
    }

    @Override
    public AdItem createAdItem(final Object ad) {
        return createAdItem((c_2) ad);
    }

    @Override
    public void onAppInstallAdLoaded(final c_2 ad) {
        if (adLoader != null) {
            // With caching on and a cached ad already served, this result refills the cache. For
            // example, if loadAd finds nothing, ad 1 is presented and loadPendingAd requests ad 2,
            // which is then cached for the next loadAd.
            if (useCache && !isCacheEmpty) {
                AdCacheManager.put(this.category, ad, this.isBigImageAd);
            } else {
                if (ad != null) {
                    presentNativeAd(ad);
                }
                this.loadPendingAd();
            }
        }
    }

    public void presentNativeAd(final c_2 ad) {
        // 26 is used for big-image ads and the jokes, videos and youtubes categories; 24 is used
        // otherwise.
        final NewsItem newsItem = createNewsItem(ad, 26, 24);
        if (getView() != null) {
            ((AdLoadListener) getView()).onLoadNativeAd(newsItem, this);
        }
        Log.e("GoogleAppAdLoader", "##ad_trace## goo app obtain ad : " + ad.b() + ", action : " + ad.f() + ", content : " + ad.d());
        sendAdLog("google", newsItem.adInfo);
    }

    @Override
    public void presentNativeAd(final Object ad) {
        presentNativeAd((c_2) ad);
    }
}
