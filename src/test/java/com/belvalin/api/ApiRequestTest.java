package com.belvalin.api;

import android.net.Uri;
import android.os.Looper;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.User;
import com.belvalin.config.AppConfig;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.config3.ConfigManager;
import com.belvalin.listener.ActionListener;
import com.belvalin.listener.EventHandler;
import com.belvalin.network.ApiError;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import server.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules every server call rests on, through the app's API classes against the stand-in server
 * (reached through the JVM proxy setting, as the app's hosts can't be had here).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    private static NewsServer server;

    @BeforeClass
    public static void startServer() {
        server = NewsServer.start(0);
        // Only http is proxied here, so these tests rely on the app's hosts being plain http.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    @Before
    public void setUp() {
        // Clears the recorded requests and queued failures of the previous test.
        server.reset();
        BelvaLinApp app = BelvaLinApp.getInstance();
        // The base host is set before refreshUrls, so the urls are rebuilt from it.
        ApiEndpoints.setBaseHost(ConfigManager.getInstance().getLanguageCode(app));
        ApiEndpoints.refreshUrls();
        // A registered user with a known token, so calls carry "tk-test" and no sign-up happens
        // first.
        User user = new User();
        user.id = "d-test";
        user.source = "device";
        user.token = "tk-test";
        AppConfig.getInstance().setUser(user);
        AppConfig.getInstance().setRegistered(true);
    }

    @After
    public void tearDown() {
        System.clearProperty("http.nonProxyHosts");
    }

    @Test
    public void requestCarriesCommonParamsAndAuthorization() {
        AtomicReference<List> channels = fetchCategories(null);
        waitFor(channels);

        Map<String, Object> request = lastRequest("categories/sorted");
        String query = (String) request.get("query");
        assertTrue(query, query.contains("os=android"));
        assertTrue(query, query.contains("did="));
        assertTrue(query, query.contains("channel="));
        assertTrue(query, query.contains("se=1"));
        // The token travels in the request's authorization, not in the query.
        assertEquals("tk-test", request.get("auth"));
    }

    @Test
    public void errorBodyReachesCallerAsApiError() {
        server.failNext("categories/sorted", 500, 3001, "broken on purpose", 1);
        AtomicReference<ApiError> error = new AtomicReference<>();
        fetchCategories(error);
        waitFor(error);

        // The code and message come from the error body, not the HTTP status 500.
        assertEquals(3001, error.get().code);
        assertEquals("broken on purpose", error.get().message);
    }

    @Test
    public void unknownHostFallsBackToNextHost() {
        String firstHost = Uri.parse(ApiEndpoints.getBaseHost()).getHost();
        // The first host is asked for directly, so it can't be resolved; the others reach the server.
        System.setProperty("http.nonProxyHosts", firstHost);
        AtomicReference<List> channels = fetchCategories(null);
        waitFor(channels);

        // The host of the last request, the one that answered.
        String host = (String) lastRequest("categories/sorted").get("host");
        assertNotEquals(firstHost, host);
        // The base host now is the host that answered, so the fallback is kept for later calls.
        assertEquals(Uri.parse(ApiEndpoints.getBaseHost()).getHost(), host);
        assertFalse(channels.get().isEmpty());
    }

    @Test
    public void forbiddenSignsInAgainAndResends() {
        server.failNext("users/mine/favorites", 403, 403, "token expired", 1);
        final AtomicReference<ApiError> error = new AtomicReference<>();
        final AtomicReference<List> favorites = new AtomicReference<>();
        ApiFactory.createFavoriteApi().getFavorites(new ActionListener<List>() {
            @Override
            public void handle(ApiError apiError, List list) {
                if (apiError != null) error.set(apiError);
                if (list != null) favorites.set(list);
            }
        });
        // Waits for the list; the 403 error was handed to the listener before it.
        waitFor(favorites);

        assertEquals(403, error.get().code);
        List<Map<String, Object>> sent = requests("users/mine/favorites");
        // Exactly one resend: the first request with the old token, the second with the new one.
        assertEquals(2, sent.size());
        assertEquals("tk-test", sent.get(0).get("auth"));
        String newToken = (String) sent.get(1).get("auth");
        assertNotEquals("tk-test", newToken);
        // The new token is stored on the user, so later calls send it too.
        assertEquals(newToken, AppConfig.getInstance().getUser().token);
        int logins = 0;
        for (Map<String, Object> request : server.getRequests()) {
            if (String.valueOf(request.get("path")).endsWith("/users/")) logins++;
        }
        // Exactly one sign-in, counted by paths ending in "/users/".
        assertEquals(1, logins);
    }

    @Test
    public void feedIsParsedIntoNewsItems() throws Exception {
        final AtomicReference<List<NewsItem>> items = new AtomicReference<>();
        ApiFactory.createArticleLoader().loadMore(-1, "world", new ActionListener<List<NewsItem>>() {
            @Override
            public void handle(ApiError apiError, List<NewsItem> list) {
                items.set(list);
            }
        });
        waitFor(items);

        JSONArray articles = new JSONObject(fetchDirect("/v5/categories/world/articles/next/")).getJSONArray("articles");
        assertEquals(articles.length(), items.get().size());
        for (int i = 0; i < articles.length(); i++) {
            JSONObject json = articles.getJSONObject(i);
            NewsItem item = items.get().get(i);
            assertEquals(json.getString("id"), item.id);
            // Titles are compared trimmed; the other fields are compared as the parser maps them.
            assertEquals(json.getString("title").trim(), item.title);
            assertEquals(json.optString("source"), item.imageUrl);
            assertEquals(String.valueOf(json.getLong("seq_id")), item.coverUrl);
            assertEquals(json.optInt("comments_count"), item.rank);
            assertEquals("world", item.channel);
            assertFalse(item.contentUrl.isEmpty());
            // Every item carries the same content url as the first.
            assertEquals(items.get().get(0).contentUrl, item.contentUrl);
        }
    }

    /**
     * A null error reference ignores errors; the returned reference gets the list once it arrives.
     */
    private static AtomicReference<List> fetchCategories(final AtomicReference<ApiError> error) {
        final AtomicReference<List> channels = new AtomicReference<>();
        ApiFactory.createCategoryApi().fetchCategories(new EventHandler<List>() {
            @Override
            public void handle(ApiError apiError, List list) {
                if (apiError != null && error != null) error.set(apiError);
                if (list != null) channels.set(list);
            }
        });
        return channels;
    }

    /** Runs the main looper until the value arrives (results are delivered there). */
    private static void waitFor(AtomicReference<?> value) {
        long end = System.currentTimeMillis() + 60000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails with this message after 60 s without an answer.
        assertNotNull("no answer in time", value.get());
    }

    private static List<Map<String, Object>> requests(String pathPart) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> request : server.getRequests()) {
            if (String.valueOf(request.get("path")).contains(pathPart)) {
                found.add(request);
            }
        }
        return found;
    }

    private static Map<String, Object> lastRequest(String pathPart) {
        List<Map<String, Object>> found = requests(pathPart);
        // Fails when no request matched, rather than throwing on an empty list.
        assertFalse("no request to " + pathPart, found.isEmpty());
        return found.get(found.size() - 1);
    }

    private static String fetchDirect(String path) throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.getPort() + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
