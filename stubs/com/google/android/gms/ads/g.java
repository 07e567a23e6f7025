// Stand-in for Google Mobile Ads com.google.android.gms.ads.g (MobileAds under its obfuscated
// name; not served): plain stand-in, nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class g {

    /** Initializes the SDK. */
    public static void a(Context context) {
    }
}
