/*
 * Supplies the list HD pool's three loaders from string resources, each built with an extra true
 * argument; the app install and content loaders read the same resource.
 */
package com.belvalin.ad.pool.list;

import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.ad.loader.admob.GoogleAppInstallAdLoader;
import com.belvalin.ad.loader.admob.GoogleContentAdLoader;
import com.belvalin.ad.loader.facebook.FBAdLoader;
import com.belvalin.ad.pool.AdLoaderPool;
import com.belvalin.lite.R;

public class ListHDAdLoaderPool extends AdLoaderPool {

    @Override
    protected BaseAdLoader createFacebookLoader() {
        return new FBAdLoader(getStringResource(R.string.jy), true);
    }

    @Override
    protected BaseAdLoader createAppInstallLoader() {
        // Stored at index 1, one of the two loaders that an admob request picks between at random.
        return new GoogleAppInstallAdLoader(getStringResource(R.string.k2), true);
    }

    @Override
    protected BaseAdLoader createContentLoader() {
        return new GoogleContentAdLoader(getStringResource(R.string.k2), true);
    }

    @Override
    public String toString() {
        return "ListHDAdLoaderPool";
    }
}
