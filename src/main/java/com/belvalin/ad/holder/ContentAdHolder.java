/*
 * Fills a content ad view with the same flow as the app-install ad holder: texts, cover and
 * call-to-action label come from the ad item, then the ad object is handed to the view.
 */
package com.belvalin.ad.holder;

import android.view.View;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;

public class ContentAdHolder extends CommonAdHolder {

    private NativeContentAdView nativeAdView;

    public ContentAdHolder(View itemView) {
        super(itemView);
        nativeAdView = (NativeContentAdView) findChildView(R.id.ph);
        nativeAdView.setHeadlineView(titleView);
        nativeAdView.setBodyView(titleView);
        nativeAdView.setImageView(mainImage);
    }

    @Override
    public void bind(int position, NewsItem item) {
        if (item == null || item.adInfo == null) return;
        bindTexts(item.adInfo.placement, item.adInfo.title);
        bindCover(item.adInfo.description);
        // Unlike the app-install holder, the label is passed untrimmed.
        bindTag(item.adInfo.callToAction);
        nativeAdView.setNativeAd((NativeAd) item.adInfo.ad);
    }

}
