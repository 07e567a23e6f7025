package com.belvalin.features;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvalin.TestHosts;
import com.belvalin.app.state.SyncState;
import com.belvalin.beans.User;
import com.belvalin.config.AppConfig;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.config3.ConfigManager;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.localnews.SelectCityActivity;
import com.belvalin.utils.LanguageManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.NewsServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the features tests share: the stand-in news server reached through the JVM proxy setting,
 * a signed-up English-speaking device user on Wi-Fi, and waiting for the app's background work.
 */
final class FeaturesTestSupport {

    /**
     * Shared by every test class in the JVM; started once and reset for each test.
     */
    static NewsServer server;

    private FeaturesTestSupport() {
    }

    static NewsServer startServer() {
        if (server == null) {
            // Port 0 lets the server take any free port; the proxy is pointed at whichever port it
            // got.
            server = NewsServer.start(0);
        }
        TestHosts.proxyTo(server.getPort());
        // Reset on every call, even when the server is reused; the exact request counts in the
        // tests rely on it.
        server.reset();
        return server;
    }

    static void stopServer() {
        // The proxy is cleared before the stop. The field is nulled so the next start makes a new
        // server.
        TestHosts.clearProxy();
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** An English-speaking user who has been here before, signed up as a device user, on Wi-Fi. */
    static void englishUser() {
        Application app = RuntimeEnvironment.getApplication();
        // The language is saved and applied before the base host is set from it, then the URLs are
        // rebuilt.
        LanguageManager.getInstance().saveLanguageId(app, "en");
        LanguageManager.getInstance().setLanguage(app, "en");
        ApiEndpoints.setBaseHost(ConfigManager.getInstance().getLanguageCode(app));
        ApiEndpoints.refreshUrls();
        User user = new User();
        user.id = "d-features";
        user.source = "device";
        user.token = "tk-features";
        AppConfig.getInstance().setUser(user);
        AppConfig.getInstance().setRegistered(true);
        AppConfig.getInstance().setCateActShow(true);
        AppConfig.getInstance().markInstalled();
        AppConfig.getInstance().setLaunched();
        // The app is running (screens opened in a process the app did not start go back to main).
        SyncState.getInstance().markActive();
        setNetwork(true);
    }

    static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, or null for no active network, which is how offline is
        // reported.
        NetworkInfo info = connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Runs the main looper one step on: what is due now, and the clock moved on by 10 ms. */
    static void step() {
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the main looper until the condition holds (network and database answers arrive on it;
     * its clock moves on with the real time waited, so the app's delayed work runs too).
     */
    static void waitUntil(String what, Callable<Boolean> condition) {
        // A 60-second real-time limit. The check after the loop lets a condition that turns true
        // at the deadline still pass.
        long end = System.currentTimeMillis() + 60000;
        try {
            while (System.currentTimeMillis() < end) {
                step();
                if (condition.call()) {
                    return;
                }
                // The sleep lets background threads move on between looper steps.
                Thread.sleep(10);
            }
            // The AssertionError from a failed check is an Error, so the catch below does not wrap
            // it.
            assertTrue("timed out waiting for " + what, condition.call());
        } catch (Exception e) {
            // Exceptions thrown by the condition fail the test too.
            throw new AssertionError(e);
        }
    }

    /** Lets queued work (requests, database tasks, posted runnables) run for a moment. */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and skips the final idle.
                return;
            }
        }
        // Once the time is up, runs whatever is due now one last time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Requests the server received with this method whose path contains the text (or, for a text
     * ending in "$", whose path ends with it).
     */
    static List<Map<String, Object>> requests(String method, String pathPart) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> r : server.getRequests()) {
            String path = String.valueOf(r.get("path"));
            // With "users/mine/city$", only paths ending in users/mine/city match, not longer ones
            // that merely contain it.
            boolean match = pathPart.endsWith("$") ? path.endsWith(pathPart.substring(0, pathPart.length() - 1))
                    : path.contains(pathPart);
            if (method.equals(r.get("method")) && match) {
                found.add(r);
            }
        }
        return found;
    }

    /** Lays the list out tall enough to bind every row. */
    static void layoutAll(View list) {
        // 40000 px is taller than any list here, so every row is bound; the width is fixed at
        // 1080.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the local tab's "Change city" row and returns the picker's city list, laid out. */
    static RecyclerView openCityPicker(Activity main, View changeCityRow) {
        changeCityRow.performClick();
        // Builds the picker from the intent the main screen started, which takes that intent off
        // the queue.
        SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().visible().get();
        RecyclerView cities = (RecyclerView) picker.findViewById(R.id.g4);
        waitUntil("the cities", () -> cities.getAdapter().getItemCount() > 3);
        layoutAll(cities);
        return cities;
    }

    /** The row views of a list, in adapter order. */
    static List<View> rows(RecyclerView list) {
        layoutAll(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Null stands for a position that has no bound row.
            rows.add(holder == null ? null : holder.itemView);
        }
        return rows;
    }

    /** The text of every shown TextView under the view, one per line. */
    static String visibleText(View view) {
        return TestHosts.visibleText(view);
    }

    /** A shown activity holding the fragment, as a page of the main screen would. */
    static HostActivity host(Fragment fragment) {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().visible().get();
        // Runs the transaction at once so the fragment's view exists before the visible hint and
        // settle.
        activity.getFragmentManager().beginTransaction().add(HostActivity.CONTAINER, fragment).commit();
        activity.getFragmentManager().executePendingTransactions();
        fragment.setUserVisibleHint(true);
        settle(50);
        return activity;
    }

    /** Plain host with the app's theme and one container. */
    public static class HostActivity extends android.support.v7.app.AppCompatActivity {
        /**
         * Views made in code have no id, so the container is given this one for fragment
         * transactions.
         */
        static final int CONTAINER = 0x7f7f0002;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the AppCompat activity sees it.
            setTheme(R.style.StartTheme);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(CONTAINER);
            setContentView(container);
        }
    }

    /** A finger tap on a row of the list (for lists that react to touches rather than clicks). */
    static void tap(RecyclerView list, View row) {
        // Aims at the row's centre in the list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        // The up comes 60 ms after the down at the same point, so it counts as a tap rather than a
        // move.
        MotionEvent up = MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last toast (the app's toasts carry their text in a view of their own). */
    static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // The app's toasts carry their text in their own view; otherwise the plain toast text is
        // used.
        if (toast != null && toast.getView() != null) {
            TextView text = (TextView) toast.getView().findViewById(R.id.sd);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
