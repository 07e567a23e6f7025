/*
 * Binds a Facebook native ad whose cover is a MediaView: after the inherited cover binding it
 * sizes the MediaView to the screen width, attaches a click listener that logs the click and marks
 * the news item, and gives the ad to the MediaView. The ad is also stored as the row's tag.
 */
package com.belvalin.ad.holder;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.ad.model.AdItem;
import com.belvalin.lite.R;
import com.belvalin.utils.DeviceUtils;

public class FbMediaHolder extends NativeAdHolder {

    private MediaView mediaView;
    private LinearLayout.LayoutParams mediaLayoutParams;

    public FbMediaHolder(View itemView) {
        super(itemView);
        itemView.setVisibility(View.VISIBLE);
        mediaView = (MediaView) findChildView(R.id.p1);
    }

    /**
     * No-op override: the inherited line balancing is skipped for this layout.
     */
    @Override
    protected void balanceLines(TextView title, TextView subTitle) {
    }

    @Override
    protected void bindCover(AdItem adInfo) {
        super.bindCover(adInfo);
        NativeAd nativeAd = (NativeAd) adInfo.ad;
        adjustMediaSize(nativeAd);
        nativeAd.b(false);
        nativeAd.a(new FbAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                super.onAdClicked(ad);
                BaseAdLoader.sendAdClickLog("fb", adInfo.imageUrl);
                if (newsItem != null) {
                    // Records the click on the bound item's extras under "click_ad".
                    newsItem.extras.putBoolean("click_ad", true);
                }
            }
        });
        mediaView.setNativeAd(nativeAd);
        itemView.setTag(nativeAd);
    }

    private void adjustMediaSize(NativeAd nativeAd) {
        NativeAd.Image adSize = nativeAd.d();
        int mediaWidth, mediaHeight;
        if (adSize != null) {
            mediaWidth = adSize.b();
            mediaHeight = adSize.c();
        } else {
            // With no image size from the ad, the screen width and a 300 px height are used as the
            // source ratio.
            mediaWidth = DeviceUtils.getScreenWidth(getContext());
            mediaHeight = 300;
        }

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int margin = DeviceUtils.dpToPx(getContext(), 30.0F);
        int viewWidth = metrics.widthPixels - margin;
        // Example: a 1000 px wide view showing 1200x627 media gets 1000 * 627 / 1200 = 522 px; on
        // a 1920 px tall screen the cap is 640, so 522 is kept, while 600x900 media would give
        // 1500 and be cut to 640.
        int maxHeight = metrics.heightPixels / 3;
        mediaLayoutParams = (LinearLayout.LayoutParams) mediaView.getLayoutParams();

        mediaLayoutParams.width = viewWidth;
        // keep the media's aspect ratio, at most a third of the screen high
        int targetHeight = viewWidth * mediaHeight / mediaWidth;
        if (targetHeight > maxHeight) {
            targetHeight = maxHeight;
        }
        mediaLayoutParams.height = targetHeight;
        mediaView.setLayoutParams(mediaLayoutParams);

    }

}
