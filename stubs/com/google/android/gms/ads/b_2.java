// Stand-in for Google Mobile Ads com.google.android.gms.ads.b_2 (AdLoader under its obfuscated
// name; not served): plain stand-in. Loading serves a plain native ad named after the ad unit id
// to the format listener, then calls the ad listener's loaded callback, on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class b_2 {

    /** Test switch: when true every load fails with error code 3 (no fill). */
    public static boolean failLoading = false;

    private final String adUnitId;
    private final com.google.android.gms.ads.a_2 adListener;
    private final com.google.android.gms.ads.formats.c_2.a_2 appInstallListener;
    private final com.google.android.gms.ads.formats.d.a_2 contentListener;

    b_2(a_2 builder) {
        adUnitId = builder.adUnitId;
        adListener = builder.adListener;
        appInstallListener = builder.appInstallListener;
        contentListener = builder.contentListener;
    }

    /** Loads an ad. */
    public void a(c_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failLoading) {
                    if (adListener != null) {
                        adListener.a(3);
                    }
                    return;
                }
                if (appInstallListener != null) {
                    appInstallListener.onAppInstallAdLoaded(new com.google.android.gms.ads.formats.c_2(adUnitId, adListener));
                } else if (contentListener != null) {
                    contentListener.onContentAdLoaded(new com.google.android.gms.ads.formats.d(adUnitId, adListener));
                }
                if (adListener != null) {
                    adListener.b();
                }
            }
        });
    }

    /** AdLoader builder. */
    public static class a_2 {

        private final String adUnitId;
        private com.google.android.gms.ads.a_2 adListener;
        private com.google.android.gms.ads.formats.c_2.a_2 appInstallListener;
        private com.google.android.gms.ads.formats.d.a_2 contentListener;

        public a_2(Context context, String adUnitId) {
            this.adUnitId = adUnitId == null ? "" : adUnitId;
        }

        /** Native ad options. */
        public a_2 a(com.google.android.gms.ads.formats.b_2 options) {
            return this;
        }

        /** The ad listener. */
        public a_2 a(com.google.android.gms.ads.a_2 listener) {
            adListener = listener;
            return this;
        }

        /** Asks for app-install ads. */
        public a_2 a(com.google.android.gms.ads.formats.c_2.a_2 listener) {
            appInstallListener = listener;
            return this;
        }

        /** Asks for content ads. */
        public a_2 a(com.google.android.gms.ads.formats.d.a_2 listener) {
            contentListener = listener;
            return this;
        }

        /** Builds the loader. */
        public b_2 a() {
            return new b_2(this);
        }
    }
}
