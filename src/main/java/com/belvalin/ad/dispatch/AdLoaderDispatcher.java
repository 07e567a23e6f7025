/*
 * Picks an ad loader from its pool for each request and falls back through the pool's other
 * loaders when a load fails. A request stores the category, selects a loader by source name, and
 * records that loader's pool index, which also resets the pool's fallback counters; then it loads.
 * The shared listener answers each failure by asking the pool for the next loader, skipping the
 * recorded index, until the pool returns null.
 */
package com.belvalin.ad.dispatch;

import android.content.Context;
import android.text.TextUtils;

import com.belvalin.ad.listener.AdLoadListener;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.ad.pool.AdLoaderPool;
import com.belvalin.ad.pool.detail.DetailNewsAdLoaderPool;
import com.belvalin.ad.pool.detail.DetailRelativeAdPool;
import com.belvalin.ad.pool.detail.DetailTitleAdPool;
import com.belvalin.ad.pool.list.ListAdLoaderPool;
import com.belvalin.ad.pool.list.ListHDAdLoaderPool;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.Logger;

import java.util.Random;

public class AdLoaderDispatcher {

    private String category = "";

    /**
     * Pool index of the loader chosen by the current request, or -1; passed to nextLoader so the
     * first loader is not retried.
     */
    private int loaderIndex = 0;

    private AdLoaderPool pool;

    /**
     * Shared by every loader that tryLoad starts, so a fallback chain continues from whichever
     * loader failed; success needs no action here.
     */
    BaseAdLoader.AdLoaderListener loadListener = new BaseAdLoader.AdLoaderListener() {
        @Override
        public void onAdLoaded(BaseAdLoader loader) {

        }

        @Override
        public void onAdLoadFailed(BaseAdLoader loader, boolean shouldHaveBigImage) {
            Logger.logError("AdLoaderDispatcher", "load ad failed: " + loader.getClass().getSimpleName());
            BaseAdLoader newLoader = pool.nextLoader(loaderIndex);
            if (newLoader != null) {
                tryLoad(newLoader, shouldHaveBigImage);
            }
        }
    };

    /**
     * Private, so the factories below pick the pool; attaching creates the pool's three loaders
     * and binds them to the view listener.
     */
    private AdLoaderDispatcher(Context context, AdLoadListener adLoadListener, AdLoaderPool pool) {
        this.pool = pool;
        this.pool.attachLoaders(context, adLoadListener);
    }

    public static AdLoaderDispatcher createListPool(Context context, AdLoadListener adLoadListener) {
        return new AdLoaderDispatcher(context, adLoadListener, new ListAdLoaderPool());
    }

    public static AdLoaderDispatcher createListHDPool(Context context, AdLoadListener adLoadListener) {
        return new AdLoaderDispatcher(context, adLoadListener, new ListHDAdLoaderPool());
    }

    public static AdLoaderDispatcher createDetailNewsPool(Context context, AdLoadListener adLoadListener) {
        return new AdLoaderDispatcher(context, adLoadListener, new DetailNewsAdLoaderPool());
    }

    public static AdLoaderDispatcher createDetailTitlePool(Context context, AdLoadListener adLoadListener) {
        return new AdLoaderDispatcher(context, adLoadListener, new DetailTitleAdPool());
    }

    public static AdLoaderDispatcher createDetailRelativePool(Context context, AdLoadListener adLoadListener) {
        return new AdLoaderDispatcher(context, adLoadListener, new DetailRelativeAdPool());
    }

    private boolean isFacebookSource(String newsSource) {
        return TextUtils.isEmpty(newsSource) || newsSource.equalsIgnoreCase("fb");
    }

    /**
     * Returns the Facebook loader for an empty or fb source. For admob it picks the app install or
     * content loader at random, since nextInt(2) gives 0 or 1. Any other source gives null, which
     * tryLoad then skips.
     */
    public BaseAdLoader selectLoader(String newsSource) {
        BaseAdLoader loader = null;
        if (isFacebookSource(newsSource)) {
            loader = pool.getFacebookLoader();
        } else if (newsSource.equalsIgnoreCase("admob")) {
            int i = random.nextInt(2);
            if (i == 0) {
                loader = pool.getAppInstallLoader();
            } else {
                loader = pool.getContentLoader();
            }
        }
        return loader;
    }

    private static final Random random = new Random();

    public void destroy() {
        if (pool != null) {
            pool.detachLoaders();
        }
    }

    public void requestAd(String source, String category) {
        requestAdWithBigImage(source, category, false);
    }

    public void requestAdWithBigImage(String source, String category, boolean shouldHaveBigImage) {
        this.category = category;
        BaseAdLoader adLoader = selectLoader(TextUtils.isEmpty(source) ? "fb" : source);
        // indexOf also resets the pool's fallback position, so each request starts a fresh chain;
        // a null loader gives -1.
        this.loaderIndex = pool.indexOf(adLoader);

        tryLoad(adLoader, shouldHaveBigImage);
    }

    private void tryLoad(BaseAdLoader loader, boolean shouldHaveBigImage) {
        if (shouldSkip(loader)) {
            return;
        }
        loader.setLoadBigImageAd(shouldHaveBigImage);
        loader.setNativeAdListener(loadListener);
        // Only a non-null return is presented here.
        Object ad = loader.loadAd(category);
        if (ad != null) {
            presentAd(ad, shouldHaveBigImage);
        }
    }

    private void presentAd(Object ad, boolean shouldHaveBigImage) {
        // The presenting loader is chosen by the ad's runtime type and gets the current category
        // and image flag before it presents.
        BaseAdLoader loader = pool.loaderForAd(ad);

        if (loader != null) {
            loader.setCategory(category);
            loader.setLoadBigImageAd(shouldHaveBigImage);
            loader.presentNativeAd(ad);
        }

    }

    /**
     * Skips a missing or detached loader, and any load while the device reports no network
     * connection.
     */
    public boolean shouldSkip(BaseAdLoader adLoader) {
        if (adLoader == null) {
            return true;
        }
        if (!adLoader.isAttached()) {
            return true;
        }
        boolean networkConnected = DeviceUtils.isNetworkConnected(BelvaLinApp.getInstance());
        return !networkConnected;
    }

}
