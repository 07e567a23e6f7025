package com.belvalin.mvp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belvalin.TestHosts;
import com.belvalin.config.AppConfig;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.config3.ConfigManager;
import com.belvalin.utils.LanguageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

import server.NewsServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the start tests share: the stand-in news server reached through the JVM proxy setting,
 * waiting for the app's background work, and a few ways to set the app up as a returning user.
 */
final class StartTestSupport {

    private static NewsServer server;

    private StartTestSupport() {
    }

    /**
     * Port 0 lets the system pick a free port. The proxy is set on every call because stopServer
     * clears it, and the server is reset for each test.
     */
    static NewsServer startServer() {
        if (server == null) {
            server = NewsServer.start(0);
        }
        TestHosts.proxyTo(server.getPort());
        server.reset();
        return server;
    }

    static void stopServer() {
        // The proxy is cleared first; nulling the field makes the next startServer start a fresh
        // server.
        TestHosts.clearProxy();
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    interface Condition {
        boolean holds();
    }

    /** Runs the main looper (without moving its clock) until the condition holds or 60 s pass. */
    static void waitUntil(String what, Condition condition) {
        // The deadline is in real time, not looper time; the 20 ms sleep lets other threads make
        // progress between polls.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the main looper's clock on, running what falls due. */
    static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    static void grantPhonePermission() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the storage permissions as well as the phone one.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A user who chose English before: language saved, hosts set, images at their default size. */
    static void returningEnglishUser() {
        Application app = RuntimeEnvironment.getApplication();
        LanguageManager.getInstance().saveLanguageId(app, "en");
        // The base host comes from the language just set, and the URLs are rebuilt after it.
        LanguageManager.getInstance().setLanguage(app, "en");
        ApiEndpoints.setBaseHost(ConfigManager.getInstance().getLanguageCode(app));
        ApiEndpoints.refreshUrls();
        AppConfig.getInstance().setCateActShow(true);
        AppConfig.getInstance().markInstalled();
        // The image size is also kept in memory, so an earlier test's choice would stay.
        AppConfig.getInstance().setImageSize(1);
    }

    static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            // fail throws, so null is never returned.
            fail("no launcher activity in the manifest");
        }
        return intent;
    }

    /** The class of the next activity the given one started, or null; the intent stays queued. */
    static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    static boolean requested(NewsServer server, String method, String pathPart) {
        for (Map<String, Object> request : server.getRequests()) {
            // The path is read through String.valueOf, so a missing path becomes "null" and never
            // throws.
            if (method.equals(request.get("method")) && String.valueOf(request.get("path")).contains(pathPart)) {
                return true;
            }
        }
        return false;
    }

    /** The text of every shown TextView under the view, one per line. */
    static String visibleText(View view) {
        return TestHosts.visibleText(view);
    }

}
