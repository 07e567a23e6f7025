package com.belvalin.feed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.belvalin.TestHosts;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.User;
import com.belvalin.config.AppConfig;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.config3.ConfigManager;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.newslist.presenter.a.RefreshTimer;
import com.simple.database.DatabaseHolder;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.NewsServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in server reached through the JVM proxy setting, a signed-up device user on Wi-Fi, and
 * a plain activity to put the feed's fragments in.
 */
final class FeedTestSupport {

    static NewsServer server;

    private FeedTestSupport() {
    }

    static void startServer() {
        // Port 0 asks for any free port. The real port is read back for the proxy.
        server = NewsServer.start(0);
        TestHosts.proxyTo(server.getPort());
    }

    static void stopServer() {
        // The proxy is cleared before the server stops, so nothing is left pointing at a closed
        // port.
        TestHosts.clearProxy();
        server.stop();
    }

    /** Fresh server data, empty tables and refresh times, a device user, and Wi-Fi. */
    static void resetState() {
        server.reset();
        BelvaLinApp app = BelvaLinApp.getInstance();
        // The tables and the stored refresh times are both cleared, so data or times saved by an
        // earlier test do not carry into this one.
        DatabaseHolder.getInstance().clearAll();
        new RefreshTimer().clearAll(app);
        ApiEndpoints.setBaseHost(ConfigManager.getInstance().getLanguageCode(app));
        // Runs after setBaseHost so the rebuilt URLs use the host that was just set.
        ApiEndpoints.refreshUrls();
        User user = new User();
        user.id = "d-test";
        user.source = "device";
        user.token = "tk-test";
        AppConfig.getInstance().setUser(user);
        AppConfig.getInstance().setRegistered(true);
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
    }

    static void setNetwork(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) BelvaLinApp.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // When disconnected, the active network info is null, which is how Android reports that no
        // network is up.
        NetworkInfo info = connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /**
     * Runs the main looper (its clock moving with real time) until the condition holds: network and
     * database answers arrive on it, and the screens post delayed work.
     */
    static void waitUntil(String what, Callable<Boolean> condition) {
        // Wall-clock cap of 60 seconds. Each round moves the looper 10 ms, then sleeps 10 ms so
        // network and database threads can post their results.
        long end = System.currentTimeMillis() + 60000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
            // Checks once more, so a condition that becomes true right at the deadline still
            // passes. Exceptions from the condition, and interrupts, are rethrown as
            // AssertionError.
            assertTrue("timed out waiting for " + what, condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets queued work (database tasks, posted runnables) finish for a moment. */
    static void settle(long millis) {
        // Unlike waitUntil, this has no condition: it always runs the full time, and an interrupt
        // ends it early. The final idle() then runs whatever is due at the current looper time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<Map<String, Object>> requests(String pathPart) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> r : server.getRequests()) {
            // Matches by substring, so a path part also matches any longer path that contains it.
            if (String.valueOf(r.get("path")).contains(pathPart)) {
                found.add(r);
            }
        }
        return found;
    }

    /** A visible activity (the app's theme) holding the fragment, as a tab of the main screen would. */
    static ActivityController<HostActivity> host(Fragment fragment, String category) {
        Bundle args = new Bundle();
        args.putString("category", category);
        // Arguments are set before the fragment is added, since a fragment that is already added
        // rejects setArguments.
        fragment.setArguments(args);
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();
        activity.getFragmentManager().beginTransaction().add(HostActivity.CONTAINER, fragment).commit();
        // Makes the add take effect now, so the fragment has its view before the visible hint and
        // visible() follow.
        activity.getFragmentManager().executePendingTransactions();
        fragment.setUserVisibleHint(true);
        controller.visible();
        settle(50);
        return controller;
    }

    /** The list's items that are news (no loading skeletons). */
    static List<NewsItem> shownNews(List items) {
        List<NewsItem> news = new ArrayList<>();
        for (Object o : items) {
            NewsItem item = (NewsItem) o;
            if (item.type != 23) {
                news.add(item);
            }
        }
        return news;
    }

    /** Lays the list out tall enough to bind every row. */
    static void layoutAll(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        // Fixed height of 40000 so that every row fits and gets bound. The idle() above first
        // applies pending adapter updates.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + 40000);
    }

    /** Plain host with the app's AppCompat theme and one container. */
    public static class HostActivity extends android.support.v7.app.AppCompatActivity {
        /**
         * The same id links the container made in onCreate to the fragment transaction in host().
         */
        static final int CONTAINER = 0x7f7f0001;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Must come before super.onCreate, because AppCompatActivity checks the theme there.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(CONTAINER);
            setContentView(container);
        }
    }
}
