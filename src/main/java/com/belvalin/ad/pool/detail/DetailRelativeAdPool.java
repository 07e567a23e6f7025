/*
 * Supplies the detail relative pool's three loaders, each built from a string resource id; the app
 * install and content loaders read the same resource.
 */
package com.belvalin.ad.pool.detail;

import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.ad.loader.admob.GoogleAppInstallAdLoader;
import com.belvalin.ad.loader.admob.GoogleContentAdLoader;
import com.belvalin.ad.loader.facebook.FBAdLoader;
import com.belvalin.ad.pool.AdLoaderPool;
import com.belvalin.lite.R;

public class DetailRelativeAdPool extends AdLoaderPool {

    @Override
    protected BaseAdLoader createFacebookLoader() {
        return new FBAdLoader(getStringResource(R.string.ju));
    }

    @Override
    protected BaseAdLoader createAppInstallLoader() {
        return new GoogleAppInstallAdLoader(getStringResource(R.string.k0));
    }

    @Override
    protected BaseAdLoader createContentLoader() {
        return new GoogleContentAdLoader(getStringResource(R.string.k0));
    }

    /**
     * Returns a fixed name in place of Object's default class name with hash code.
     */
    @Override
    public String toString() {
        return "DetailRelativeAdPool";
    }
}
