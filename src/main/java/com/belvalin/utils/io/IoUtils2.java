package com.belvalin.utils.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * IoUtils plus reading a whole stream into a string.
 */
public final class IoUtils2 extends IoUtils {

    private IoUtils2() {
    }

    /** Reads the whole stream as UTF-8; the caller closes it. */
    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toString("UTF-8");
    }
}
