/*
 * Supplies the detail news pool's three loaders, each built from a string resource id; the app
 * install and content loaders read the same resource.
 */
package com.belvalin.ad.pool.detail;

import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.ad.loader.admob.GoogleAppInstallAdLoader;
import com.belvalin.ad.loader.admob.GoogleContentAdLoader;
import com.belvalin.ad.loader.facebook.FBAdLoader;
import com.belvalin.ad.pool.AdLoaderPool;
import com.belvalin.lite.R;

public class DetailNewsAdLoaderPool extends AdLoaderPool {

    @Override
    protected BaseAdLoader createFacebookLoader() {
        // Resources are read through the application instance, so the app must be running before
        // the pool attaches.
        return new FBAdLoader(getStringResource(R.string.jt));
    }

    @Override
    protected BaseAdLoader createAppInstallLoader() {
        return new GoogleAppInstallAdLoader(getStringResource(R.string.il));
    }

    @Override
    protected BaseAdLoader createContentLoader() {
        return new GoogleContentAdLoader(getStringResource(R.string.il));
    }

    @Override
    public String toString() {
        return "DetailNewsAdLoaderPool";
    }
}
