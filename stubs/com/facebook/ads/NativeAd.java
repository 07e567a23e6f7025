// Stand-in for Facebook Audience Network com.facebook.ads.NativeAd (not served): plain stand-in.
// Loading serves a plain ad named after its placement id and reports it on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends d {

    private boolean autoplay = true;

    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    /** Loads the ad; the listener hears onAdLoaded (or onError when failLoading is set). */
    public void loadAd() {
        // No network request is made: the ad fills on a later main-looper pass unless failLoading
        // is set.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (failLoading) {
                    listener.onError(NativeAd.this, new AdError(1001, "No fill"));
                } else {
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        a(adListener);
    }

    @Override
    public Image d() {
        return new Image(imageUrl(placementId, "cover"), 1200, 628);
    }

    /** Media autoplay on or off. */
    public void b(boolean enabled) {
        autoplay = enabled;
    }

    /** Registers the view for clicks. */
    public void a(View view) {
        registerClicks(view);
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        for (View clickable : clickableViews) {
            registerClicks(clickable);
        }
    }

    /** An ad image: url, width, height. */
    public static class Image extends d.a_2 {

        private final int width;
        private final int height;

        Image(String url, int width, int height) {
            super(url);
            this.width = width;
            this.height = height;
        }

        public int b() {
            return width;
        }

        public int c() {
            return height;
        }
    }
}
