package com.belvalin.ad.loader.facebook;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.d;
import com.belvalin.ad.cache.AdCacheManager;
import com.belvalin.ad.factory.AdItemFactory;
import com.belvalin.ad.listener.AdLoadListener;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.ad.model.AdItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.utils.Logger;

/**
 * Facebook Audience Network 原生广告加载器
 */
public class FBAdLoader extends BaseAdLoader implements AdListener {
    /**
     * Holds the last ad item that was created, so click reports use its image URL.
     */
    private AdItem currentAdItem;

    /**
     * False until initAdLoader and again after detach; loadAdAsync and both result callbacks check
     * it.
     */
    private boolean initialized = false;

    public FBAdLoader(String placementId) {
        this(placementId, false);
    }

    /**
     * The second argument turns on caching (useCache).
     */
    public FBAdLoader(String placementId, boolean useCache) {
        this.placementId = placementId;
        this.useCache = useCache;
    }

    @Override
    protected void initAdLoader() {
        initialized = true;
    }

    @Override
    public void detach() {
        super.detach();
        // Results that arrive after detach are dropped.
        initialized = false;
    }

    @Override
    public void loadAdAsync() {
        // Does nothing before initAdLoader has run or after detach.
        if (initialized) {
            Log.e("", "##ad_trace## fb load native ad from : " + placementId
                    + " , ad from cache is null : " + isCacheEmpty + ", isBigImageAd : " + isBigImageAd);
            // A new NativeAd on every call, with this loader as its listener, so each result
            // returns through onAdLoaded or onError.
            NativeAd nativeAd = new NativeAd(getContext(), placementId);
            nativeAd.setAdListener(this);
            nativeAd.loadAd();
        }
    }

    public AdItem createAdItem(final d ad) {
        currentAdItem = AdItemFactory.fromFacebook(ad);
        return currentAdItem;
    }

    @Override
    public AdItem createAdItem(final Object ad) {
        // Anything that is not a d throws ClassCastException here.
        return createAdItem((d) ad);
    }

    @Override
    public void onError(Ad ad, AdError error) {
        // The error is logged even after detach, but the failure is reported only while
        // initialized.
        Log.e("FBAdLoader", "##ad_trace## fb Native ads loaded error : " + error.b());
        if (initialized) {
            notifyAdLoadFailed();
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Results after detach are ignored, as are results that are not a d.
        if (!initialized || !(ad instanceof d)) {
            return;
        }
        Logger.logError("FBAdLoader", "fb Native ads loaded");
        // Runs before the cache-or-show choice, so listeners hear of a load on both paths.
        notifyAdLoaded();
        // With caching on, and the ad that loadAd returned taken from the cache, this result is
        // stored for the next call instead of being shown.
        if (useCache && !isCacheEmpty) {
            AdCacheManager.put(this.category, ad, this.isBigImageAd);
        } else {
            presentNativeAd(ad);
            // Runs after the ad is shown, to start the one refill fetch when the cache was empty.
            this.loadPendingAd();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (currentAdItem != null) {
            sendAdClickLog("fb", currentAdItem.imageUrl);
        }
    }

    public void presentNativeAd(final d ad) {
        // 16 is the style for big images and the jokes, videos or youtubes categories; 7 is the
        // style for all other cases.
        final NewsItem newsItem = createNewsItem(ad, 16, 7);
        // Without a view, nothing is shown, but the log below is still sent.
        if (getView() != null) {
            ((AdLoadListener) getView()).onLoadNativeAd(newsItem, this);
        }
        Log.e("FBAdLoader", "##ad_trace## fb obtain ad : " + ad.e() + ", action : " + ad.g() + ", content : " + ad.f());
        sendAdLog("fb", newsItem.adInfo);
    }

    @Override
    public void presentNativeAd(final Object ad) {
        // Anything that is not a d throws ClassCastException here.
        presentNativeAd((d) ad);
    }
}
