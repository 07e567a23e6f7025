/*
 * Static file helpers: copying a stream into a file with a completeness check, deleting files now
 * or on a background thread, and reading a whole file into memory.
 */
package com.dalriro.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {
    /**
     * Copies in 8 KiB chunks until the stream ends. Returns the file, or deletes it and returns
     * null when the copy failed or wrote fewer than fileSize bytes. With a fileSize of 1,000,000
     * and 600,000 bytes written, the file is removed, while a fileSize of -1 never triggers the
     * size check.
     */
    public static File copyStreamToFile(InputStream in, File cacheFile, int fileSize) {
        OutputStream os = null;
        int totalSize = 0;
        boolean failed = false;
        try {
            os = new FileOutputStream(cacheFile);
            byte[] buffer = new byte[8 * 1024];
            int readCount;
            while ((readCount = in.read(buffer)) >= 0) {
                os.write(buffer, 0, readCount);
                totalSize += readCount;
            }
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        } finally {
            try {
                // If the file could not be opened, os is null and the resulting exception is
                // caught right here.
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Also reached after an IOException, so an interrupted copy leaves no partial file.
            if(cacheFile != null && (failed || totalSize < fileSize)){
                cacheFile.delete();
                cacheFile = null;
            }
        }
        return cacheFile;
    }

    public static void deleteCachedFile(final File file, final String key) {
        // The key only gates the delete; an empty key leaves the file in place.
        if (!TextUtils.isEmpty(key) && file != null && file.exists()) {
            file.delete();
        }
    }

    public static void deleteFileAsync(final String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            final File file = new File(filePath);
            if (file != null && file.exists()) {
                // Each call starts its own thread, so the file may still exist when the method
                // returns.
                new Thread() {
                    @Override
                    public void run() {
                        file.delete();
                    }
                }.start();
            }
        }
    }
    /**
     * 将文件读取为 byte array
     */
    public static byte[] readFileBytes(File file) {
        FileInputStream is = null;
        byte[] buffer = null;
        try {
            is = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] bb = new byte[1024];
            int ch;
            while ((ch = is.read(bb)) != -1) {
                out.write(bb, 0, ch);
            }
            is.close();
            out.close();
            buffer = out.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This is null when the file cannot be opened or read.
        return buffer;
    }
}
