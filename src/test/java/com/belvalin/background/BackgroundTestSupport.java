package com.belvalin.background;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvalin.TestHosts;
import com.belvalin.beans.User;
import com.belvalin.config.AppConfig;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.config3.ConfigManager;
import com.belvalin.mvp.base.NewsItemPresenter;
import com.belvalin.mvp.ui.hot.presenter.HotNewsPresenter;
import com.belvalin.utils.LanguageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.NewsServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the background tests share: the stand-in news server reached through the JVM proxy setting,
 * a registered English user, waiting for the app's threads and looking at its notifications.
 */
final class BackgroundTestSupport {

    private static NewsServer server;

    private BackgroundTestSupport() {
    }

    static NewsServer startServer() {
        // Started once and reused; each call re-points the proxy at it and clears its records.
        if (server == null) {
            server = NewsServer.start(0);
        }
        TestHosts.proxyTo(server.getPort());
        server.reset();
        return server;
    }

    static void stopServer() {
        TestHosts.clearProxy();
        if (server != null) {
            server.stop();
            // Nulled so the next startServer starts a new server.
            server = null;
        }
    }

    /** A device registered before, reading in English: the hosts are set for the language. */
    static void registeredEnglishUser() {
        Application app = RuntimeEnvironment.getApplication();
        // The language is saved first, as the base host is derived from its code.
        LanguageManager.getInstance().saveLanguageId(app, "en");
        ApiEndpoints.setBaseHost(ConfigManager.getInstance().getLanguageCode(app));
        // The urls are rebuilt from the new base host.
        ApiEndpoints.refreshUrls();
        User user = new User();
        user.id = "d-test";
        user.source = "device";
        user.token = "tk-test";
        AppConfig.getInstance().setUser(user);
        AppConfig.getInstance().setRegistered(true);
    }

    interface Condition {
        boolean holds();
    }

    /** Runs the main looper (without moving its clock) until the condition holds or 60 s pass. */
    static void waitUntil(String what, Condition condition) {
        long end = System.currentTimeMillis() + 60000;
        // Unlike TestHosts.waitFor, the looper clock is never moved here, so delayed posts stay
        // pending.
        while (true) {
            // The looper runs before each check, so work already posted counts on the first pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, so the loop never runs past the 60 s limit.
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Fetches the 24-hour hot news as the app does, until the app has cached them (the lock screen shows them). */
    static void cacheHotNews() {
        new HotNewsPresenter().fetchHotNewsOnline();
        // Each check runs a database query through answer, waiting for its callback.
        waitUntil("the cached hot news", () -> !TestHosts.<List>answer(new NewsItemPresenter()::loadAll).isEmpty());
    }

    /** Moves the main looper's clock on, running what falls due. */
    static void advance(long millis) {
        // Runs only what falls due within the given time; background threads get no extra wall
        // time.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Lets the app's threads run for a while, with the main looper turning. */
    static void settle(long millis) {
        // Wall time, with the looper run every 20 ms so posted results are handled; the clock
        // isn't moved.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static List<Map<String, Object>> requests(NewsServer server, String method, String pathPart) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> request : server.getRequests()) {
            // The method must match exactly; the path only has to contain the part.
            if (method.equals(request.get("method")) && String.valueOf(request.get("path")).contains(pathPart)) {
                found.add(request);
            }
        }
        return found;
    }

    static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }

    /** The shown notification whose text holds the given words, or null. */
    static Notification notificationWith(String words) {
        for (Notification notification : notifications()) {
            if (notificationText(notification).contains(words)) {
                return notification;
            }
        }
        return null;
    }

    /** The text a person sees in the notification: its custom view's texts, else its title and text. */
    static String notificationText(Notification notification) {
        Context context = RuntimeEnvironment.getApplication();
        if (notification.contentView != null) {
            // The custom view is inflated into a FrameLayout parent so its layout params resolve.
            View view = notification.contentView.apply(context, new FrameLayout(context));
            return visibleText(view);
        }
        // A missing title or text shows as "null" in the result.
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE) + "\n"
                + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /** The text of every shown TextView under the view, one per line. */
    static String visibleText(View view) {
        return TestHosts.visibleText(view);
    }

    /** POSTs a JSON body to the stand-in (its /__admin/ controls, for instance); the answer as text. */
    static String post(String url, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // The body is written before the answer is read; reading it sends the request.
        connection.getOutputStream().write(json.getBytes("UTF-8"));
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /** GETs a stand-in path through the proxy, as the push sender would; the body as text. */
    static String get(String url) throws Exception {
        // An http url goes through the proxy set by proxyTo.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
