package com.belvalin.crypto;

import android.util.Base64;

/**
 * Base64 text of the encrypted bytes, on one line.
 */
public final class Base64Codec {

    private Base64Codec() {
    }

    public static String encodeToString(byte[] data) {
        // NO_WRAP leaves out the line breaks that the default flags insert every 76 characters.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
