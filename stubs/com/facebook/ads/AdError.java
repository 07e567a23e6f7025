// Stand-in for Facebook Audience Network com.facebook.ads.AdError (not served): plain stand-in
// holding an error code and message.
package com.facebook.ads;

public class AdError {

    private final int code;
    private final String message;

    AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The error code. */
    public int a() {
        return code;
    }

    /** The error message. */
    public String b() {
        return message;
    }
}
