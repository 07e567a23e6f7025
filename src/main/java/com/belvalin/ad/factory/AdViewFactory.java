/*
 * Builds list views for ads attached to a NewsItem. The runtime class of adInfo.ad (the Facebook
 * d, the Google c_2 or the Google formats d) chooses a layout and a NewsItemHolder. The layout is
 * inflated with no parent, made visible with its R.id.lo child hidden, and the item is then bound
 * through the holder. createAdView also sets padding and resizes the R.id.mm image.
 * createAdViewBySize chooses between two layouts per source using the big-image flag, with no
 * padding or resizing.
 */
package com.belvalin.ad.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.ads.d;
import com.google.android.gms.ads.formats.c_2;
import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.ui.holder.news.NewsItemHolder;
import com.belvalin.ad.holder.AppInstallAdHolder;
import com.belvalin.ad.holder.ContentAdHolder;
import com.belvalin.ad.holder.FbMediaHolder;
import com.belvalin.ad.holder.FullWidthAppInstallHolder;
import com.belvalin.ad.holder.FullWidthContentHolder;
import com.belvalin.ad.holder.NativeAdHolder;
import com.belvalin.utils.DeviceUtils;

public final class AdViewFactory {

    /**
     * 新闻列表页广告的创建逻辑，Facebook 广告左右留 10dp 的 PADDING
     * Create Ad View by ad info in newsItem.
     **/
    public static View createAdView(Context context, NewsItem newsItem) {
        View adView = null;
        // Returns null when any link in the chain down to the ad object is missing. An ad of any
        // other class also returns null, because no branch inflates a view for it.
        if (context == null || newsItem == null || newsItem.adInfo == null || newsItem.adInfo.ad == null) {
            return adView;
        }

        Object ad = newsItem.adInfo.ad;
        LayoutInflater inflater = LayoutInflater.from(context);
        NewsItemHolder holder = null;
        boolean isFacebookAd = false;

        if (ad instanceof d) {
            adView = inflater.inflate(R.layout.dv, null);
            holder = new NativeAdHolder(adView);
            isFacebookAd = true;
        } else if (ad instanceof c_2) {
            adView = inflater.inflate(R.layout.e1, null);
            holder = new AppInstallAdHolder(adView);
        } else if (ad instanceof com.google.android.gms.ads.formats.d) {
            adView = inflater.inflate(R.layout.e4, null);
            holder = new ContentAdHolder(adView);
        }

        if (adView != null && holder != null) {
            prepareAdView(adView);

            // Side padding is 10dp converted to pixels, but top and bottom use a raw 5 pixels that
            // are not converted from dp.
            int borderWidth = DeviceUtils.dpToPx(context, 10f);
            if (isFacebookAd) {
                adView.setPadding(borderWidth, 5, borderWidth, 5);
            } else {
                adView.setPadding(0, 5, 0, 5);
            }

            // adjustImageLayout casts and dereferences R.id.mm without a null check, so all three
            // layouts used here must contain an ImageView with that id.
            adjustImageLayout(adView, isFacebookAd);
            holder.bind(0, newsItem);
        }
        return adView;
    }

    /**
     * 根据是否为大图模式选择不同的广告布局进行创建
     **/
    public static View createAdViewBySize(Context context, NewsItem adItem, boolean isBigImage) {
        // Unlike createAdView, this does not check adInfo.ad for null. A null or unrecognised ad
        // falls through every branch and the method returns null.
        if (context == null || adItem == null || adItem.adInfo == null) {
            return null;
        }

        Object ad = adItem.adInfo.ad;
        LayoutInflater inflater = LayoutInflater.from(context);
        View adView = null;
        NewsItemHolder holder = null;

        if (ad instanceof d) {
            adView = inflater.inflate(isBigImage ? R.layout.ds : R.layout.dr, null);
            holder = isBigImage ? new NativeAdHolder(adView) : new FbMediaHolder(adView);
        } else if (ad instanceof c_2) {
            adView = inflater.inflate(isBigImage ? R.layout.e3 : R.layout.e2, null);
            holder = isBigImage ? new AppInstallAdHolder(adView) : new FullWidthAppInstallHolder(adView);
        } else if (ad instanceof com.google.android.gms.ads.formats.d) {
            adView = inflater.inflate(isBigImage ? R.layout.e6 : R.layout.e5, null);
            holder = isBigImage ? new ContentAdHolder(adView) : new FullWidthContentHolder(adView);
        }

        // Every branch that sets adView also sets holder, so holder is non-null whenever adView
        // is.
        if (adView != null) {
            prepareAdView(adView);
            holder.bind(0, adItem);
        }

        return adView;
    }

    /**
     * Forces the root visible and hides the R.id.lo child when the layout has one. INVISIBLE keeps
     * that child's space in the layout.
     */
    private static void prepareAdView(View adView) {
        adView.setVisibility(View.VISIBLE);
        View placeHolder = adView.findViewById(R.id.lo);
        if (placeHolder != null) {
            placeHolder.setVisibility(View.INVISIBLE);
        }
    }

    private static void adjustImageLayout(View adView, boolean isFacebookAd) {
        ImageView image = (ImageView) adView.findViewById(R.id.mm);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) image.getLayoutParams();
        // Both sizes come from dimension resources in pixels and replace whatever the layout XML
        // declared.
        lp.width = adView.getResources().getDimensionPixelSize(R.dimen.ae);
        lp.height = adView.getResources().getDimensionPixelSize(R.dimen.ac);

				/* 对Facebook给定的广告不增加右边距 */
        if (!isFacebookAd) {
            // For Facebook ads the right margin keeps the value from the layout XML.
            lp.rightMargin = DeviceUtils.dpToPx(adView.getContext(), 10f);
        }
        // Reassigning the params makes the view request a new layout with the changed size and
        // margin.
        image.setLayoutParams(lp);
    }
}
