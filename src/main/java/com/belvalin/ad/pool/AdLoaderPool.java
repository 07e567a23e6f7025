/*
 * Base for pools of exactly three ad loaders, built and attached in a fixed order: Facebook at
 * index 0, app install at 1 and content at 2. The getters and loaderForAd rely on that order.
 * Subclasses only supply the three loaders. nextLoader walks the list for fallback using
 * currentIndex and loadedCount, which indexOf resets for each new request.
 */
package com.belvalin.ad.pool;

import android.content.Context;

import com.facebook.ads.d;
import com.google.android.gms.ads.formats.c_2;
import com.belvalin.ad.listener.AdLoadListener;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.app.BelvaLinApp;

import java.util.ArrayList;
import java.util.List;

public abstract class AdLoaderPool {

    protected List loaders = new ArrayList();
    protected int currentIndex = 0;
    /**
     * Count of fallback loaders handed out since the last reset, capped at size - 1.
     */
    private int loadedCount = 0;

    public static String getStringResource(int id) {
        return BelvaLinApp.getInstance().getString(id);
    }

    public int indexOf(BaseAdLoader baseAdLoader) {
        reset();
        for (int i = 0; i < loaders.size(); i++) {
            BaseAdLoader loader = (BaseAdLoader) loaders.get(i);
            if (loader.equals(baseAdLoader)) {
                return i;
            }
        }
        return -1;
    }

    protected abstract BaseAdLoader createFacebookLoader();

    /**
     * Trace with three loaders and omitted index 0: the first call skips 0 and returns index 1,
     * the second returns 2, and the third finds loadedCount 2 >= 2 and returns null. With omitted
     * index 2 it returns 0, then 1, then null.
     */
    public BaseAdLoader nextLoader(int omittedLoaderIndex) {
        BaseAdLoader adLoader = null;

        int size = loaders.size();
        if (currentIndex < 0 || currentIndex >= size || loadedCount >= (size - 1)) {
            // no more loaders
            return null;
        }

        if (currentIndex == omittedLoaderIndex) {
            currentIndex++;
        }
        adLoader = (BaseAdLoader) loaders.get(currentIndex);
        currentIndex++;
        loadedCount++;
        return adLoader;
    }

    /**
     * Maps an ad to a loader by its runtime type; null and other types give null.
     */
    public BaseAdLoader loaderForAd(Object ad) {
        if (ad == null) {
            return null;
        }
        BaseAdLoader loader = null;
        if (ad instanceof d) {
            loader = getFacebookLoader();
        } else if (ad instanceof c_2) {
            loader = getAppInstallLoader();
        } else if (ad instanceof com.google.android.gms.ads.formats.d) {
            loader = getContentLoader();
        }
        return loader;
    }

    /**
     * Final, so every pool fills the list in the same index order before attaching.
     */
    public final void attachLoaders(Context context, AdLoadListener adLoadListener) {
        loaders.add(createFacebookLoader());
        loaders.add(createAppInstallLoader());
        loaders.add(createContentLoader());

        for (BaseAdLoader baseAdLoader : (List<BaseAdLoader>)loaders) {
            baseAdLoader.attach(context, adLoadListener);
        }
    }

    protected abstract BaseAdLoader createAppInstallLoader();

    protected abstract BaseAdLoader createContentLoader();

    public BaseAdLoader getFacebookLoader() {
        return (BaseAdLoader) loaders.get(0);
    }

    public BaseAdLoader getAppInstallLoader() {
        return (BaseAdLoader) loaders.get(1);
    }

    public BaseAdLoader getContentLoader() {
        return (BaseAdLoader) loaders.get(2);
    }

    public void reset() {
        currentIndex = 0;
        loadedCount = 0;
    }

    public void detachLoaders() {
        for (BaseAdLoader baseAdLoader : (List<BaseAdLoader>)loaders) {
            baseAdLoader.detach();
        }
    }
}
