package com.belvalin.background;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvalin.cache.NewsPreloader;
import com.belvalin.event2.AppEvents;
import com.belvalin.storage.EventStore;
import com.simple.database.listener.ResultCallback;
import com.simple.database.task.DatabaseProxy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import server.NewsServer;

import static com.belvalin.background.BackgroundTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The event log pipeline: events gathered while reading go up in one batch to the log host; while
 * the device is offline they wait in the logs table and go up when the connection is back.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLogTest {

    private NewsServer server;
    private LogHostTunnel tunnel;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = startServer();
        registeredEnglishUser();
        tunnel = LogHostTunnel.start(server.getPort());
    }

    @After
    public void stopTunnel() throws Exception {
        tunnel.stop();
    }

    @AfterClass
    public static void tearDown() {
        stopServer();
    }

    private List<Map<String, Object>> logPosts() {
        return requests(server, "POST", "/v1/logs/");
    }

    private static int eventsIn(Map<String, Object> post) {
        try {
            return new JSONObject(String.valueOf(post.get("body"))).getJSONArray("data").length();
        } catch (Exception e) {
            throw new AssertionError(String.valueOf(post), e);
        }
    }

    private int storedEvents() {
        final AtomicReference<List> rows = new AtomicReference<>();
        DatabaseProxy.create(EventStore.class).getAll(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                rows.set((List) result);
            }
        });
        waitUntil("the logs table", () -> rows.get() != null);
        return rows.get().size();
    }

    private void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void eventsGoUpInOneBatchAndWaitInTheLogsTableWhileOffline() {
        NewsPreloader logs = NewsPreloader.getInstance();
        logs.add(AppEvents.share("a1", "detail", "whatsapp"));
        logs.add(AppEvents.fontSize("large"));
        logs.flushLater();
        advance(500);
        waitUntil("the batch upload", () -> logPosts().size() == 1);
        assertEquals("log.app.example", logPosts().get(0).get("host"));
        assertEquals(2, eventsIn(logPosts().get(0)));
        assertEquals(0, storedEvents());

        network(false);
        logs.add(AppEvents.share("a2", "detail", "facebook"));
        logs.add(AppEvents.noPicMode(true));
        logs.flushLater();
        advance(500);
        settle(1000);
        assertEquals(1, logPosts().size());
        assertEquals(2, storedEvents());

        // Back online: the network monitor starts the upload loop, which sends what was kept.
        network(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        advance(120000);
        waitUntil("the kept events", () -> logPosts().size() == 2);
        assertEquals(2, eventsIn(logPosts().get(1)));
        settle(1000);
        assertEquals(0, storedEvents());
    }
}
