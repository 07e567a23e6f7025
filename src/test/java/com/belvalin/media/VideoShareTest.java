package com.belvalin.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.belvalin.beans.NewsItem;
import com.belvalin.config.AppConfig;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.config3.ConfigManager;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.ui.newslist.holders.GifNewsHolder;
import com.belvalin.utils.LanguageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import server.NewsServer;

/**
 * Sharing a GIF (video) card to WhatsApp downloads its video from the server and hands the
 * file to the share sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoShareTest {

    private NewsServer server;

    @After
    public void tearDown() {
        // Cleared so later tests in the same JVM do not route plain HTTP through a stopped proxy.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void sharedVideoIsDownloadedAndHandedToTheShareSheet() throws Exception {
        // Port 0 lets the server take any free port; the proxy settings read it back.
        server = NewsServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        Application app = RuntimeEnvironment.getApplication();
        // English is both stored and made active before the API host is chosen from the language
        // code.
        LanguageManager.getInstance().saveLanguageId(app, "en");
        LanguageManager.getInstance().setLanguage(app, "en");
        ApiEndpoints.setBaseHost(ConfigManager.getInstance().getLanguageCode(app));
        ApiEndpoints.refreshUrls();
        AppConfig.getInstance().setCateActShow(true);
        AppConfig.getInstance().markInstalled();
        AppConfig.getInstance().setRegistered(true);
        AppConfig.getInstance().setLaunched();
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = whatsApp.packageName;
        whatsApp.applicationInfo.enabled = true;
        // WhatsApp must look installed and enabled, because the share intent is asserted to target
        // its package.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);

        // The app shows its share progress over the main screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        FrameLayout list = new FrameLayout(main);
        // Inflated with the FrameLayout as parent but not attached, then added, so the card gets
        // the parent's layout params.
        View card = LayoutInflater.from(main).inflate(R.layout.dz, list, false);
        list.addView(card);
        GifNewsHolder holder = new GifNewsHolder(card);
        NewsItem gif = NewsItem.create();
        gif.id = "a4";
        gif.type = 9;
        gif.title = "Watch: a puppy meets the sea";
        gif.subType = "http://img.example/videos/a4-clip-320x240.gif";
        holder.bind(0, gif);
        // Drops activities started while creating the screen, so only the share click's result is
        // looked at.
        shadowOf(main).clearNextStartedActivities();

        card.findViewById(R.id.pc).performClick();
        Intent share = null;
        // The download runs off the main thread, so this polls for up to 60 s of wall time. Each
        // pass runs main-looper tasks, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 60000;
        while (share == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(main).getNextStartedActivity();
            // Other started activities are skipped; only a SEND intent counts as the share sheet.
            if (next != null && Intent.ACTION_SEND.equals(next.getAction())) {
                share = next;
            }
            Thread.sleep(20);
        }
        assertTrue("the share sheet was opened", share != null);
        assertEquals("video/*", share.getType());
        assertEquals("com.whatsapp", share.getPackage());
        File video = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(video.exists());
        byte[] served;
        // The same URL is fetched again through the proxy; the shared file must match it byte for
        // byte.
        try (InputStream in = new URL(gif.subType).openStream()) {
            served = readAll(in);
        }
        assertArrayEquals(served, Files.readAllBytes(video.toPath()));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads 4096-byte chunks until read returns -1; an empty stream gives an empty array.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
