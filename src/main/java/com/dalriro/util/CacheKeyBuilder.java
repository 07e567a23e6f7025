package com.dalriro.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File name for a downloaded url: the MD5 of the url, with the extension of its type (1 video
 * ".mp4", 2 gif ".gif"). The same url and type always give the same name.
 */
public final class CacheKeyBuilder {

    public static String buildKey(String url, int type) {
        String key;
        try {
            // String.valueOf turns a null url into "null", so null still gets a key.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes("UTF-8"));
            // Signum 1 keeps the digest positive, and %032x pads leading zeros to exactly 32 hex
            // digits.
            key = String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // The fallback key is shorter and can collide between urls.
            key = Integer.toHexString(String.valueOf(url).hashCode());
        }
        if (type == 1) {
            return key + ".mp4";
        } else if (type == 2) {
            return key + ".gif";
        }
        // Any other type gets no extension.
        return key;
    }
}
