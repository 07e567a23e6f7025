/*
 * Finds the app's channel name by reading a block at the end of its own APK file, falling back to
 * a default when that fails. getChannel locates the APK through reflection, ZipCommentReader
 * checks a fixed marker, reads a length and then the UTF-8 text before it, and the first non-null
 * answer is cached in a static field. Read errors are kept in MarketInfo, but getChannel takes
 * only its channel.
 */
package com.belvalin.channel;

import java.io.DataInput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 渠道信息获取工具：从APK的zip注释中读取渠道名
 */
public final class ChannelUtils {
    private static final String TAG = ChannelUtils.class.getSimpleName();
    /**
     * Stays null until a read or default yields a non-null value; a null default after a failed
     * read means the next call tries again.
     */
    private static String cachedChannel;

    /**
     * Get channel name from an Android package.
     *
     * @param context context.
     */
    public static String getChannel(Object context) {
        return getChannel(context, "");
    }

    /**
     * Get channel name from an Android package.
     *
     * @param context        context.
     * @param defaultChannel default market value.
     */
    public static synchronized String getChannel(Object context, String defaultChannel) {
        // Synchronized so two first callers cannot both read the file; with the one-argument form
        // the default is "", so a failure caches "" and is never retried.
        if (cachedChannel == null) {
            cachedChannel = readChannel(context, defaultChannel).channel;
        }
        return cachedChannel;
    }

    private static MarketInfo readChannel(Object context, String defaultChannel) {
        Exception error = null;
        String market = null;
        // Any failure, including a context object that is not a Context, is caught here and stored
        // rather than thrown.
        try {
            String path = ZipCommentReader.getApkPath(context);
            File apk = new File(path);
            market = ZipCommentReader.readComment(apk);
        } catch (Exception e) {
            error = e;
        }
        if (market == null) {
            market = defaultChannel;
        }
        return new MarketInfo(market, error);
    }

    public static class ZipCommentReader {
        /**
         * Five bytes that must end the file exactly.
         */
        static final byte[] MAGIC = new byte[]{0x21, 0x5A, 0x58, 0x4B, 0x21};

        public static String readComment(File apk) throws IOException {
            return readZipComment(apk);
        }

        public static String readZipComment(final File file) throws IOException {
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(file, "r");
                long index = raf.length();
                // 读取文件末尾5个字节的魔术字符串
                byte[] buffer = new byte[MAGIC.length];
                // Expected tail for a 1000-byte file: marker at offsets 995-999, length at
                // 993-994, and with a length of 6 the text at 987-992. A file shorter than the
                // marker makes the seek offset negative, which throws.
                index -= MAGIC.length;
                raf.seek(index);
                raf.readFully(buffer);
                if (!startsWithMagic(buffer)) {
                    throw new IOException("zip comment magic bytes not found");
                }

                index -= 2;
                raf.seek(index);
                // The length is a signed little-endian short, so values above 32767 come out
                // negative and fail the check below, as does 0.
                int length = readShortLE(raf);
                if (length <= 0) {
                    throw new IOException("zip comment content not found");
                }

                index -= length;
                raf.seek(index);

                buffer = new byte[length];
                raf.readFully(buffer);

                return new String(buffer, "UTF-8");
            } finally {
                if (raf != null) {
                    // Closing in finally releases the file on the success path and on every thrown
                    // IOException.
                    raf.close();
                }
            }
        }

        private static short readShortLE(DataInput in) throws IOException {
            byte[] bytes = new byte[2];
            in.readFully(bytes);
            ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            return buffer.getShort(0);
        }

        /**
         * A buffer of another length never matches; otherwise every byte must equal the marker.
         */
        private static boolean startsWithMagic(byte[] buffer) {
            boolean result = false;
            if (buffer.length == MAGIC.length) {
                result = true;
                for (int i = 0; i < MAGIC.length; ++i) {
                    if (buffer[i] != MAGIC[i]) {
                        result = false;
                        break;
                    }
                }
            }
            return result;
        }

        /**
         * Uses reflection so the class compiles against a plain Object; it tries publicSourceDir,
         * then sourceDir, then getPackageCodePath, taking the first non-null path.
         */
        private static String getApkPath(Object context)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
            Class contextClass = Class.forName("android.content.Context");
            Class appInfoClass = Class.forName("android.content.pm.ApplicationInfo");
            Method method = contextClass.getMethod("getApplicationInfo");
            Object appInfo = method.invoke(context);
            Field field = appInfoClass.getField("publicSourceDir");
            String path = (String) field.get(appInfo);
            if (path == null) {
                field = appInfoClass.getField("sourceDir");
                path = (String) field.get(appInfo);
            }
            if (path == null) {
                method = contextClass.getMethod("getPackageCodePath");
                path = (String) method.invoke(context);
            }
            return path;
        }

    }

    /**
     * Market information, include market value and optional error.
     */
    public static class MarketInfo {
        public final String channel;
        public final Exception error;

        public MarketInfo(String channel, Exception error) {
            this.channel = channel;
            this.error = error;
        }

        @Override
        public String toString() {
            // Prints the channel under the label market; error is null when the read succeeded.
            return "MarketInfo{" +
                    "market='" + channel + '\'' +
                    ", error=" + error +
                    '}';
        }
    }
}
