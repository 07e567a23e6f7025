/*
 * Shared AdMob setup. createAdLoaderBuilder supplies a default placement id when none is set and
 * attaches native ad options. Subclasses finish the builder in initAdLoader and store it in
 * adLoader. loadAdAsync sends a request only while adLoader is set, and detach clears it.
 */
package com.belvalin.ad.loader.admob;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.c_2;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.lite.R;

/**
 * Google AdMob 广告加载器
 */
public abstract class GoogleAdLoader extends BaseAdLoader {
    protected b_2 adLoader;

    protected b_2.a_2 createAdLoaderBuilder() {
        // The fallback is written back into placementId, so getPlacementId reports it afterwards.
        placementId = TextUtils.isEmpty(placementId) ? getString(R.string.im) : placementId;
        return new b_2.a_2(getContext(), placementId)
                .a(new com.google.android.gms.ads.formats.b_2.a_2()
                        .a(true)
                        .a(2)
                        .b(false)
                        .a());
    }

    @Override
    public void detach() {
        super.detach();
        adLoader = null;
    }

    @Override
    public void loadAdAsync() {
        if (adLoader != null) {
            Log.e("", "##ad_trace## goo load native ad from : " +
                    this.getClass().getSimpleName() +
                    " , ad from cache is null : " + isCacheEmpty + ", isBigImageAd : " + isBigImageAd);
            adLoader.a(new c_2.a_2().a());
        }
    }

}
