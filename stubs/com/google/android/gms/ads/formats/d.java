// Stand-in for Google Mobile Ads com.google.android.gms.ads.formats.d (NativeContentAd under its
// obfuscated name; not served): plain stand-in, a content ad named after its ad unit id.
package com.google.android.gms.ads.formats;

import java.util.Collections;
import java.util.List;

public class d extends NativeAd {

    private final String adUnitId;

    public d(String adUnitId, com.google.android.gms.ads.a_2 adListener) {
        super(adListener);
        this.adUnitId = adUnitId;
    }

    /** Headline: the ad unit id. */
    public CharSequence b() {
        return adUnitId;
    }

    /** Images. */
    public List<com.google.android.gms.ads.formats.a_2.a_3> c() {
        return Collections.singletonList(
                new com.google.android.gms.ads.formats.a_2.a_3(imageUri(adUnitId, "image")));
    }

    /** Body text. */
    public CharSequence d() {
        return "Sponsored: " + adUnitId;
    }

    /** Logo. */
    public com.google.android.gms.ads.formats.a_2.a_3 e() {
        return new com.google.android.gms.ads.formats.a_2.a_3(imageUri(adUnitId, "logo"));
    }

    /** Call to action. */
    public CharSequence f() {
        return "Learn More";
    }

    /** Advertiser. */
    public CharSequence g() {
        return "Advertiser";
    }

    /** Destroys the ad. */
    public void i() {
        release();
    }

    /** Listener for loaded content ads. */
    public interface a_2 {

        void onContentAdLoaded(d ad);
    }
}
