// Stand-in for Facebook Audience Network com.facebook.ads.MediaView (not served): plain stand-in,
// an ImageView showing the ad's cover image through Universal Image Loader when it is set up.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MediaView extends ImageView {

    public MediaView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setNativeAd(NativeAd nativeAd) {
        // This shows the cover image only, with no video, and nothing unless ImageLoader is
        // inited.
        if (nativeAd != null && nativeAd.d() != null && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(nativeAd.d().a(), this);
        }
    }
}
