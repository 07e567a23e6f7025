package com.belvalin.background;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvalin.TestHosts;
import com.belvalin.cache.NewsPreloader;
import com.belvalin.event2.AppEvents;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.storage.EventStore;
import com.belvalin.utils.helper.ClickGuard;
import com.simple.database.task.DatabaseProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.NewsServer;

import static com.belvalin.background.BackgroundTestSupport.*;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The event log pipeline: from a fresh start, reading two articles sends their read events to the
 * log host; while the device is offline, events wait in the logs table and go up when the
 * connection is back.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLogTest {

    /**
     * Assigned fresh before every test, so request lists only hold what the current test caused.
     */
    private NewsServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @AfterClass
    public static void tearDown() {
        stopServer();
    }

    /** The posts that reached the log host (the feed's read reports go to logs/read/ on the api host). */
    private List<Map<String, Object>> logPosts() {
        List<Map<String, Object>> posts = requests(server, "POST", "/v1/logs/");
        // The same path prefix also catches the read reports sent to the api host; only posts to
        // the log host count here.
        posts.removeIf(post -> !"log.app.example".equals(post.get("host")));
        return posts;
    }

    /** The events that reached the log host, as their type and article: "click a1", "no_pic_mode ". */
    private List<String> logged() {
        List<String> events = new ArrayList<>();
        for (Map<String, Object> post : logPosts()) {
            try {
                JSONArray data = new JSONObject(String.valueOf(post.get("body"))).getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    // An event with no id reads as an empty article, so the no-pic-mode event
                    // appears as "no_pic_mode " with a trailing space.
                    events.add(data.getJSONObject(i).optString("type") + " " + data.getJSONObject(i).optString("id"));
                }
            } catch (JSONException e) {
                // A body that is not JSON with a data array fails the test, with the whole post in
                // the message.
                throw new AssertionError(String.valueOf(post), e);
            }
        }
        return events;
    }

    /** Taps the headline on the main screen, reads the article it opens, and goes back. */
    private static void read(MainActivity main, String headline) throws Exception {
        TestHosts.waitFor("the headline", () -> visibleText(main.getWindow().getDecorView()).contains(headline));
        // Reset before every tap so that the tap of one read has no effect on the tap of the next
        // read.
        ClickGuard.lastClickTime = 0;
        TestHosts.tap(main.getWindow().getDecorView(), headline);
        // The tap only records the started intent, so the detail screen is built from that intent
        // by hand.
        ActivityController<NewsDetailActivity> detail = Robolectric.buildActivity(NewsDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        TestHosts.waitFor("the article", () -> visibleText(detail.get().getWindow().getDecorView()).contains(headline));
        detail.get().onBackPressed();
        // Run the rest of the lifecycle so the detail screen is gone before the next read starts.
        detail.pause().stop().destroy();
    }

    private static int storedEvents() {
        return TestHosts.<List>answer(DatabaseProxy.create(EventStore.class)::getAll).size();
    }

    private void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the host reports no connection at all.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void readArticlesGoUpToTheLogHostAndEventsWaitInTheLogsTableWhileOffline() throws Exception {
        MainActivity main = TestHosts.launch("en");
        read(main, "Monsoon arrives early over the western coast");
        read(main, "Leaders agree on new climate funding plan");
        // Order is not checked, and other events may have gone up alongside the two reads.
        waitUntil("the read events", () -> logged().containsAll(Arrays.asList("click a1", "click a2")));

        network(false);
        NewsPreloader logs = NewsPreloader.getInstance();
        logs.add(AppEvents.share("a2", "detail", "facebook"));
        logs.add(AppEvents.noPicMode(true));
        logs.flushLater();
        // flushLater does not write at once; moving the clock 500 ms gives the write its chance to
        // run.
        advance(500);
        // At least 2: the share and the no-pic-mode event, and other kept events may also be
        // there.
        waitUntil("the kept events", () -> storedEvents() >= 2);
        // While offline nothing new reaches the log host.
        assertFalse(logged().contains("no_pic_mode "));

        // Back online: the network monitor starts the upload loop, which sends what was kept.
        network(true);
        // Changing the shadow alone notifies nobody; the broadcast is what the network monitor
        // hears.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Two minutes of clock time, so the timers of the upload loop can fire.
        advance(120000);
        // Both must hold: the kept event went up and the logs table was emptied.
        waitUntil("the kept events to go up", () -> logged().contains("no_pic_mode ") && storedEvents() == 0);
    }
}
