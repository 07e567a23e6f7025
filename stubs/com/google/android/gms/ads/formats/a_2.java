// Stand-in for Google Mobile Ads com.google.android.gms.ads.formats.a_2 (not served; holds the
// native ad Image type under its obfuscated name a_3): plain stand-in.
package com.google.android.gms.ads.formats;

import android.net.Uri;

public class a_2 {

    /** A native ad image. */
    public static class a_3 {

        private final Uri uri;

        a_3(Uri uri) {
            this.uri = uri;
        }

        /** The image uri. */
        public Uri b() {
            return uri;
        }
    }
}
