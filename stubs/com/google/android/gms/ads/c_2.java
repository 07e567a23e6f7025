// Stand-in for Google Mobile Ads com.google.android.gms.ads.c_2 (AdRequest under its obfuscated
// name; not served): plain stand-in, an empty request.
package com.google.android.gms.ads;

public class c_2 {

    c_2() {
    }

    /** AdRequest builder. */
    public static class a_2 {

        public a_2() {
        }

        /** Builds the request. */
        public c_2 a() {
            return new c_2();
        }
    }
}
