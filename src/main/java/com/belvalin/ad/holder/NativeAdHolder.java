/*
 * Binds a Facebook native ad into a news list row: bind fills the title, subtitle, call-to-action
 * and cover from the ad item, sets a click listener that logs the click, adds the ad choices view
 * and passes the row view to the ad. The overridable bindTexts, bindTag and bindCover let
 * subclasses add to each step, and the inner FbAdListener reports clicks to the app's event
 * tracker and Flurry.
 */
package com.belvalin.ad.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.ad.model.AdItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.listener.ClickListener;
import com.belvalin.social.impl.EventTracker;
import com.belvalin.ui.newslist.holder.NewsItemHolder;
import com.belvalin.utils.LanguageManager;
import com.belvalin.utils.Logger;

public class NativeAdHolder extends NewsItemHolder {
    protected TextView callToAction;
    protected TextView subtitle;
    private FrameLayout adChoicesContainer;
    private NewsItem currentItem;

    public NativeAdHolder(View itemView) {
        super(itemView);
        itemView.setVisibility(View.VISIBLE);
        callToAction = (TextView) findChildView(R.id.mo);
        subtitle = (TextView) findChildView(R.id.p0);
        adChoicesContainer = (FrameLayout) findChildView(R.id.oz);
    }

    private void addAdChoices(NativeAd nativeAd) {
        // Nothing is added when the layout has no ad choices container or the item has no ad.
        if (adChoicesContainer != null && nativeAd != null) {
            AdChoicesView adChoicesView = new AdChoicesView(getContext(), nativeAd, true);
            adChoicesContainer.addView(adChoicesView);
        }
    }

    @Override
    public void bindClick(NewsItem item, ClickListener listener) {

    }

    @Override
    public void bind(int position, final NewsItem item) {
        if (item == null || item.adInfo == null) return;
        currentItem = item;
        // The item's ad object must be a Facebook NativeAd; any other type fails this cast.
        NativeAd nativeAd = (NativeAd) item.adInfo.ad;
        bindTexts(item.adInfo);
        bindTag(item.adInfo);
        // Runs after texts and tag; subclasses such as the media holder extend this step to size
        // and attach the media view.
        bindCover(item.adInfo);
        nativeAd.a(new FbAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                super.onAdClicked(ad);
                // The click log carries the ad item's image URL along with the source name "fb".
                BaseAdLoader.sendAdClickLog("fb", item.adInfo.imageUrl);
            }
        });
        addAdChoices(nativeAd);
        nativeAd.a(itemView);
    }

    protected void bindTexts(AdItem adInfo) {
        titleView.setText(adInfo.placement);
        if (subtitle != null) {
            subtitle.setText(adInfo.title);
        }
        balanceLines(titleView, subtitle);
    }

    protected void bindTag(AdItem adInfo) {
        if (callToAction != null) {
            // Any non-empty label is shown here, with no minimum length or trimming.
            if (!TextUtils.isEmpty(adInfo.callToAction)) {
                callToAction.setVisibility(View.VISIBLE);
                callToAction.setText(adInfo.callToAction);
            } else {
                callToAction.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected void bindCover(AdItem adInfo) {
        // The description field holds the cover image URL; with none, the main image is left as it
        // is.
        if (!TextUtils.isEmpty(adInfo.description)) {
            loadImage(adInfo.description, mainImage);
        }
    }

    /**
     * Inner (non-static) class so its callbacks can use the holder's context; subclasses extend
     * onAdClicked with their own logging.
     */
    public class FbAdListener implements AdListener {

        @Override
        public void onError(Ad ad, AdError error) {
            Logger.logError("FbAdClickListener", "### Native ads onError : " + error.b());
        }

        @Override
        public void onAdLoaded(Ad ad) {

        }

        @Override
        public void onAdClicked(Ad ad) {
            Logger.logError("FbAdClickListener", "### Native ads onAdClicked : " + ad.toString());
            // The click is reported with the current language id.
            EventTracker.reportAdClick(getContext(), LanguageManager.getInstance().getLanguageId(getContext()));
            FlurryAgent.logEvent("click_fb_ad");
        }
    }

}
