// Stand-in for Google Mobile Ads com.google.android.gms.ads.formats.NativeAd (not served): plain
// stand-in, the common type of the native ads; a click on an ad view reaches the loader's ad
// listener.
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {

    private com.google.android.gms.ads.a_2 adListener;

    NativeAd(com.google.android.gms.ads.a_2 adListener) {
        this.adListener = adListener;
    }

    static Uri imageUri(String adUnitId, String name) {
        return Uri.parse("http://ads.example/admob/" + Uri.encode(adUnitId) + "/" + name + ".png");
    }

    void click() {
        if (adListener != null) {
            adListener.a();
        }
    }

    void release() {
        adListener = null;
    }
}
