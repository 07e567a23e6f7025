/*
 * Hosts one native ad on the detail page. bindNewsItem asks the dispatcher for an ad when the item
 * wants one, the dispatcher answers through onLoadNativeAd, which builds the ad view and adds it,
 * and clear tears it all down. Subclasses pick the pool and the view size by overriding the two
 * factory methods.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.AdListener;
import com.facebook.ads.d;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.belvalin.ad.dispatch.AdLoaderDispatcher;
import com.belvalin.ad.factory.AdViewFactory;
import com.belvalin.ad.listener.AdLoadListener;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.beans.NewsItem;

public class AdHeaderView extends LinearLayout implements AdLoadListener {
    private AdLoaderDispatcher adPresenter;
    private NewsItem newsItem;
    private View adView;

    public AdHeaderView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // An overridable method called from the constructor, so an override runs before its
        // subclass's own fields are set.
        adPresenter = createAdPresenter(context);
    }

    /**
     * Acts only on the two Google native ad view types; any other view, or null, is ignored, and
     * an exception from the release call is printed and swallowed.
     */
    public static void recycleNativeAd(View adView) {
        if (adView instanceof NativeAppInstallAdView || adView instanceof NativeContentAdView) {
            try {
                ((NativeAdView) adView).a();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes an untyped object because callers pass both an item's ad and a view tag; anything not
     * of type d, including null, is ignored.
     */
    public static void destroyFacebookAd(Object facebookNativeAd) {
        if (facebookNativeAd != null && facebookNativeAd instanceof d) {
            d ad = (d) facebookNativeAd;
            try {
                ad.a((AdListener) null);
                ad.q();
                ad.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected View createAdView(Context context, NewsItem newsItem) {
        return AdViewFactory.createAdViewBySize(context, newsItem, false);
    }

    protected AdLoaderDispatcher createAdPresenter(Context context) {
        return AdLoaderDispatcher.createDetailNewsPool(context, this);
    }

    /**
     * Destroys the dispatcher, the ad held on the bound item and the ad stored in the view's tag,
     * then removes the children; adInfo is set to null so a second clear has nothing left to
     * destroy.
     */
    public void clear() {
        if (adPresenter != null) {
            adPresenter.destroy();
        }
        if (newsItem != null && newsItem.adInfo != null) {
            destroyFacebookAd(newsItem.adInfo.ad);
            newsItem.adInfo = null;
        }
        if (adView != null) {
            destroyFacebookAd(adView.getTag());
        }
        if (adView != null) {
            recycleNativeAd(adView);
        }
        removeAllViews();
    }

    public void bindNewsItem(NewsItem newsItem) {
        this.newsItem = newsItem;
        // A null item, or one whose shouldLoadAd is false, makes no request and leaves the header
        // empty.
        if (this.newsItem != null && this.newsItem.shouldLoadAd()) {
            adPresenter.requestAd(this.newsItem.adType, this.newsItem.channel);
        }
    }

    @Override
    public void onLoadNativeAd(NewsItem item, BaseAdLoader loader) {
        adView = createAdView(getContext(), item);
        if (adView != null) {
            addView(adView);
        }
    }
}
