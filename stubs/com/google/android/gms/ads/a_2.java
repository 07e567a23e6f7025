// Stand-in for Google Mobile Ads com.google.android.gms.ads.a_2 (AdListener under its obfuscated
// name; not served): plain stand-in, no-op callbacks the app overrides.
package com.google.android.gms.ads;

public class a_2 {

    /** The ad was clicked. */
    public void a() {
    }

    /** Loading failed with the error code. */
    public void a(int errorCode) {
    }

    /** The ad was loaded. */
    public void b() {
    }

    /** The ad was opened. */
    public void c() {
    }

    /** The ad was closed. */
    public void d() {
    }
}
