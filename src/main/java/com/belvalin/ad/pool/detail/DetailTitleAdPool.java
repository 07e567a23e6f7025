/*
 * Supplies the detail title pool's three loaders, each built from a string resource id; the app
 * install and content loaders read the same resource.
 */
package com.belvalin.ad.pool.detail;

import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.ad.loader.admob.GoogleAppInstallAdLoader;
import com.belvalin.ad.loader.admob.GoogleContentAdLoader;
import com.belvalin.ad.loader.facebook.FBAdLoader;
import com.belvalin.ad.pool.AdLoaderPool;
import com.belvalin.lite.R;

public class DetailTitleAdPool extends AdLoaderPool {

    @Override
    protected BaseAdLoader createFacebookLoader() {
        // Created through the superclass's attachLoaders, which stores this loader at index 0 as
        // the pool's Facebook loader.
        return new FBAdLoader(getStringResource(R.string.jv));
    }

    @Override
    protected BaseAdLoader createAppInstallLoader() {
        return new GoogleAppInstallAdLoader(getStringResource(R.string.k1));
    }

    @Override
    protected BaseAdLoader createContentLoader() {
        return new GoogleContentAdLoader(getStringResource(R.string.k1));
    }

    @Override
    public String toString() {
        return "DetailTitleAdPool";
    }
}
