/*
 * Supplies the list pool's three loaders from string resources, each built with an extra true
 * argument that the detail pools leave out; both Google loaders read the same resource.
 */
package com.belvalin.ad.pool.list;

import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.ad.loader.admob.GoogleAppInstallAdLoader;
import com.belvalin.ad.loader.admob.GoogleContentAdLoader;
import com.belvalin.ad.loader.facebook.FBAdLoader;
import com.belvalin.ad.pool.AdLoaderPool;
import com.belvalin.lite.R;

public class ListAdLoaderPool extends AdLoaderPool {

    @Override
    protected BaseAdLoader createFacebookLoader() {
        // attachLoaders puts this loader at index 0, the one selectLoader returns for an empty or
        // fb source.
        return new FBAdLoader(getStringResource(R.string.jx), true);
    }

    @Override
    protected BaseAdLoader createAppInstallLoader() {
        return new GoogleAppInstallAdLoader(getStringResource(R.string.im), true);
    }

    @Override
    protected BaseAdLoader createContentLoader() {
        return new GoogleContentAdLoader(getStringResource(R.string.im), true);
    }

    @Override
    public String toString() {
        return "ListAdLoaderPool";
    }
}
