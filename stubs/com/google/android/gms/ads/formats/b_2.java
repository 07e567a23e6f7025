// Stand-in for Google Mobile Ads com.google.android.gms.ads.formats.b_2 (NativeAdOptions under
// its obfuscated name; not served): plain stand-in holding the options.
package com.google.android.gms.ads.formats;

public class b_2 {

    private final boolean a;
    private final int b;
    private final boolean c;

    b_2(a_2 builder) {
        a = builder.a;
        b = builder.b;
        c = builder.c;
    }

    /** NativeAdOptions builder. */
    public static class a_2 {

        private boolean a;
        private int b;
        private boolean c;

        public a_2() {
        }

        public a_2 a(boolean value) {
            a = value;
            return this;
        }

        public a_2 a(int value) {
            b = value;
            return this;
        }

        public a_2 b(boolean value) {
            c = value;
            return this;
        }

        /** Builds the options. */
        public b_2 a() {
            return new b_2(this);
        }
    }
}
