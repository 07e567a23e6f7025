package com.belvalin.utils.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Closes streams and files without throwing, and reads a whole stream into a string.
 */
public class IoUtils {

    protected IoUtils() {
    }

    /**
     * Null is ignored and any exception from close is swallowed, so this can be called from a
     * finally block.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** Reads the whole stream as UTF-8; the caller closes it. */
    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        // read returns -1 only at the end of the stream.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        // Bytes are decoded once at the end, so a multi-byte character split across two chunks
        // stays whole.
        return out.toString("UTF-8");
    }
}
