/*
 * Builds a multipart/form-data body in memory. Each added part is written straight into a byte
 * buffer framed by a random boundary, and writeTo appends the closing delimiter and copies the
 * buffer out. getContentType returns the header value carrying the same boundary, so both must
 * come from one instance. Add every part before calling writeTo, because each writeTo call appends
 * another closing delimiter.
 */
package com.belvalin.request;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

public class MultipartBody {

    // Characters the random boundary is built from
    private static final char[] BOUNDARY_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
            .toCharArray();

    // Transfer encoding headers
    private static final byte[] BINARY_PART_HEADER = "Content-Transfer-Encoding: binary\r\n\r\n"
            .getBytes();
    private static final byte[] EIGHT_BIT_PART_HEADER = "Content-Transfer-Encoding: 8bit\r\n\r\n"
            .getBytes();

    private String boundary = null;

    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public MultipartBody() {
        this.boundary = generateBoundary();
    }

    private void writePart(String parameter, byte[] value, String contentType,
                           byte[] transferEncoding, String filename) {
        try {
            // Part layout: "--boundary", then Content-Type, then Content-Disposition, then the
            // transfer-encoding line ending in a blank line, then the raw bytes, then CRLF.
            this.writeBoundaryLine();
            this.buffer.write(("Content-Type: " + contentType + "\r\n")
                    .getBytes());
            this.buffer
                    .write(buildContentDisposition(parameter, filename));
            this.buffer.write(transferEncoding);
            this.buffer.write(value);
            this.buffer.write("\r\n".getBytes());
        } catch (IOException ioex) {
            // An IOException is printed and the part may be left half written.
            ioex.printStackTrace();
        }
    }

    private byte[] buildContentDisposition(String name, String filename) {
        StringBuilder builder = new StringBuilder();
        // The name and filename are inserted as given, with no escaping of quotes.
        builder.append("Content-Disposition: form-data; name=\"" + name + "\"");
        if (!TextUtils.isEmpty(filename)) {
            builder.append("; filename=\"" + filename + "\"");
        }
        builder.append("\r\n");
        return builder.toString().getBytes();
    }

    private final String generateBoundary() {
        StringBuffer buf = new StringBuffer();
        Random rand = new Random();
        // 30 characters drawn uniformly from the 64-character set.
        for (int i = 0; i < 30; i++) {
            buf.append(BOUNDARY_CHARS[rand.nextInt(BOUNDARY_CHARS.length)]);
        }
        return buf.toString();
    }

    private void writeBoundaryLine() throws IOException {
        this.buffer.write(("--" + this.boundary + "\r\n").getBytes());
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + this.boundary;
    }

    public void writeTo(OutputStream out) throws IOException {
        // The closing delimiter is the boundary with "--" on both sides.
        String closeDelimiter = "--" + this.boundary + "--\r\n";
        this.buffer.write(closeDelimiter.getBytes());
        out.write(this.buffer.toByteArray());
    }

    public void addBinaryPart(String parameter, byte[] value) {
        // Parts added this way always carry the filename "no-file".
        this.writePart(parameter, value, "application/octet-stream",
                BINARY_PART_HEADER, "no-file");
    }

}
