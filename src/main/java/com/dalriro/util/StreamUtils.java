package com.dalriro.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {

    /** Closes the stream, ignoring null and any error. */
    public static void closeQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Reads the whole stream as UTF-8 text; an empty string for a null stream. */
    public static String readString(InputStream is) throws IOException {
        if (is == null) {
            return "";
        }
        // The stream is not closed here; the caller still owns it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = is.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        // Bytes are decoded once at the end, so a multi-byte UTF-8 character split across two
        // reads stays intact.
        return out.toString("UTF-8");
    }
}
