// Stand-in for Google Mobile Ads com.google.android.gms.ads.formats.c_2 (NativeAppInstallAd under
// its obfuscated name; not served): plain stand-in, an app-install ad named after its ad unit id.
package com.google.android.gms.ads.formats;

import java.util.Collections;
import java.util.List;

public class c_2 extends NativeAd {

    private final String adUnitId;

    public c_2(String adUnitId, com.google.android.gms.ads.a_2 adListener) {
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

    /** Icon. */
    public com.google.android.gms.ads.formats.a_2.a_3 e() {
        return new com.google.android.gms.ads.formats.a_2.a_3(imageUri(adUnitId, "icon"));
    }

    /** Call to action. */
    public CharSequence f() {
        return "Install";
    }

    /** Store. */
    public CharSequence h() {
        return "Google Play";
    }

    /** Destroys the ad. */
    public void k() {
        release();
    }

    /** Listener for loaded app-install ads. */
    public interface a_2 {

        void onAppInstallAdLoaded(c_2 ad);
    }
}
