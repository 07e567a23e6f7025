/*
 * Binds an ad item's texts, cover image and call-to-action label into the shared ad row views,
 * then hands the ad object to the app-install ad view found in the layout so that view can track
 * it.
 */
package com.belvalin.ad.holder;

import android.view.View;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;

public class AppInstallAdHolder extends CommonAdHolder {

    private NativeAppInstallAdView nativeAdView;

    public AppInstallAdHolder(View itemView) {
        super(itemView);

        nativeAdView = (NativeAppInstallAdView) findChildView(R.id.ph);
        nativeAdView.setHeadlineView(titleView);
        nativeAdView.setBodyView(titleView);
        // The icon slot is the main image, which bindCover later fills from the item's description
        // field.
        nativeAdView.setIconView(mainImage);
        nativeAdView.setCallToActionView(callToAction);
    }

    @Override
    public void bind(int position, NewsItem item) {
        if (item == null || item.adInfo == null) return;
        bindTexts(item.adInfo.placement, item.adInfo.title);
        bindCover(item.adInfo.description);
        bindTag(item.adInfo.callToAction.trim());

        nativeAdView.setNativeAd((NativeAd) item.adInfo.ad);
    }

}
