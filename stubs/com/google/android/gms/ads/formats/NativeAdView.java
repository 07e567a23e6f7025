// Stand-in for Google Mobile Ads com.google.android.gms.ads.formats.NativeAdView (not served):
// plain stand-in, a FrameLayout whose asset views report clicks to the ad set on it.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void registerAsset(View view) {
        if (view != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nativeAd != null) {
                        nativeAd.click();
                    }
                }
            });
        }
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
    }

    /** Destroys the view's ad binding. */
    public void a() {
        nativeAd = null;
    }
}
