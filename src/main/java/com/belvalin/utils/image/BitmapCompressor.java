package com.belvalin.utils.image;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Turns a picture into JPEG bytes small enough to upload.
 */
public final class BitmapCompressor {

    /**
     * 204800 bytes.
     */
    private static final int MAX_BYTES = 200 * 1024;

    private BitmapCompressor() {
    }

    /** JPEG at the best quality (from 90 down in steps of 10) that stays under 200 KB. */
    public static byte[] compress(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // At most 8 more passes, quality 80 down to 10; if quality 10 is still over 200 KB, those
        // bytes are returned anyway.
        while (out.size() > MAX_BYTES && quality > 10) {
            // Drops the bytes of the previous try before the next one.
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }
}
