/*
 * Stand-in for the app's servers (not served): the generated files of the stand-in news server -
 * plain PNG/GIF images (size from a "-WxH" suffix in the file name, colour from the name), the
 * update APK (a small zip) and plain HTML pages.
 */
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Assets {

    private static final Pattern SIZE = Pattern.compile("(\\d{1,4})x(\\d{1,4})\\.[A-Za-z]+$");
    private static final Map<String, byte[]> cache = new ConcurrentHashMap<>();

    private Assets() {
    }

    static boolean isImage(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".webp")
                || p.endsWith(".gif") || p.endsWith(".bmp");
    }

    static String imageType(String path) {
        return path.toLowerCase().endsWith(".gif") ? "image/gif" : "image/png";
    }

    /** A plain image: one colour from the name, a lighter frame; GIF for .gif names, PNG otherwise. */
    static byte[] image(String path) {
        byte[] cached = cache.get(path);
        if (cached != null) {
            return cached;
        }
        int w = 200;
        int h = 200;
        Matcher m = SIZE.matcher(path);
        if (m.find()) {
            w = Math.max(1, Math.min(2000, Integer.parseInt(m.group(1))));
            h = Math.max(1, Math.min(2000, Integer.parseInt(m.group(2))));
        }
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        int hash = path.replaceAll("-\\d+x\\d+", "").hashCode();
        Color color = Color.getHSBColor((hash & 0xff) / 255f, 0.45f, 0.75f);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color.brighter());
        g.fillRect(0, 0, w, h);
        g.setColor(color);
        int border = Math.max(1, Math.min(w, h) / 12);
        g.fillRect(border, border, w - 2 * border, h - 2 * border);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, path.toLowerCase().endsWith(".gif") ? "gif" : "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        byte[] bytes = out.toByteArray();
        if (cache.size() < 500) {
            cache.put(path, bytes);
        }
        return bytes;
    }

    /** The offered update: a small zip named like an APK. */
    static byte[] apk(String version) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ZipOutputStream zip = new ZipOutputStream(out);
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"com.belvalin.lite\" android:versionName=\"" + version + "\"/>")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[1024]);
            zip.closeEntry();
            zip.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>";
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
