// Stand-in for Google Mobile Ads com.google.android.gms.ads.formats.NativeContentAdView (not
// served): plain stand-in, registers the content asset views for clicks.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeContentAdView extends NativeAdView {

    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        registerAsset(view);
    }

    public void setBodyView(View view) {
        registerAsset(view);
    }

    public void setImageView(View view) {
        registerAsset(view);
    }
}
