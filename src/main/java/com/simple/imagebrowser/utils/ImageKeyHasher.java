package com.simple.imagebrowser.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a url into a stable file name: the hex MD5 of its bytes.
 */
public final class ImageKeyHasher {

    public static String hash(String key) {
        // A null key hashes like the empty string, so both get the same file name.
        if (key == null) {
            key = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            // Signum 1 keeps the digest positive; leading zero digits are dropped, so a name can
            // be shorter than 32 characters.
            return new BigInteger(1, digest).toString(16);
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // The fallback name is the decimal String.hashCode, which can be negative.
            return String.valueOf(key.hashCode());
        }
    }
}
