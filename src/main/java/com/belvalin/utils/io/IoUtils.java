package com.belvalin.utils.io;

import java.io.Closeable;

/**
 * Closes streams and files without throwing.
 */
public class IoUtils {

    protected IoUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
