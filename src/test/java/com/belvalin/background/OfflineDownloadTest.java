package com.belvalin.background;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.View;

import com.belvalin.beans.NewsItem;
import com.belvalin.config.AppConfig;
import com.belvalin.lite.R;
import com.belvalin.data.dao.NewsTable;
import com.belvalin.mvp.ui.main.presenter.OfflineDownloadPresenter;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.network2.NetworkManager;
import com.belvalin.offline.OfflineStorage;
import com.belvalin.widgets.CircleProgress;
import com.simple.database.task.DatabaseProxy;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.NewsServer;

import static com.belvalin.background.BackgroundTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offline download from the main screen's download button: a tap on the running progress cancels
 * it; a full download brings the chosen channels' page, articles and images down with the
 * progress shown, and the articles are then read from the device with the network off.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {

    private NewsServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = startServer();
        registeredEnglishUser();
        AppConfig.getInstance().setLaunched();
    }

    @AfterClass
    public static void tearDown() {
        stopServer();
    }

    private int offlineRequests() {
        int n = 0;
        for (java.util.Map<String, Object> r : server.getRequests()) {
            // Counts requests whose query carries mode=offline; more than one means several of
            // them went out.
            if (String.valueOf(r.get("query")).contains("mode=offline")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void cancelsMidwayThenDownloadsWithProgressAndReadsOffline() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the main screen two seconds to load before the buttons are used.
        settle(2000);
        View button = main.findViewById(R.id.of);
        CircleProgress progress = (CircleProgress) main.findViewById(R.id.oe);

        button.performClick();
        // The progress replaces the button as soon as the download starts.
        assertEquals(View.VISIBLE, progress.getVisibility());
        // A tap on the running progress cancels the download.
        progress.performClick();
        settle(3000);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());
        // A cancelled download leaves the app out of offline mode.
        assertFalse(NetworkManager.getInstance().isOffline());

        List<Integer> seen = new ArrayList<>();
        button.performClick();
        waitUntil("the download", () -> {
            // Polling can miss some values and see others repeatedly, so only distinct non-zero
            // values are kept.
            if (progress.getProgress() > 0 && !seen.contains(progress.getProgress())) {
                seen.add(progress.getProgress());
            }
            // Offline mode turning on is taken as the end of the download.
            return NetworkManager.getInstance().isOffline();
        });
        // The progress climbed in steps while the download ran.
        assertTrue(String.valueOf(seen), seen.size() > 2 && seen.get(seen.size() - 1) > seen.get(0));
        assertTrue(offlineRequests() > 1);
        assertFalse(requests(server, "GET", "/images/").isEmpty());

        // The network goes away; the downloaded articles are read from the device.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The count must not change from here on, which proves the offline reads made no request.
        int before = server.getRequests().size();
        // What the offline list reads: the downloaded articles of the channel, with their text.
        NewsTable news = (NewsTable) DatabaseProxy.create(NewsTable.class).getDatabase();
        // The first downloaded channel; iterator().next() throws if none was downloaded.
        String channel = (String) OfflineStorage.getInstance().getDownloadedChannels(app).iterator().next();
        // Up to 50 stored articles of that channel's category.
        List offline = news.loadOfflineLabel(OfflineDownloadPresenter.getCategoryNameFromKeyword(channel), 50);
        assertFalse(offline.isEmpty());
        for (Object item : offline) {
            assertFalse(((NewsItem) item).title, TextUtils.isEmpty(((NewsItem) item).getContent()));
        }
        assertEquals(before, server.getRequests().size());
    }

    @Test
    public void aDownloadWhoseArticlesAllFailEndsAndShowsTheButtonAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(2000);
        // Article requests now fail, so no article of the download can succeed.
        server.failNext("/v1/articles/", 500, 500, "down", 1000);
        CircleProgress progress = (CircleProgress) main.findViewById(R.id.oe);

        main.findViewById(R.id.of).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The download must end on its own, not hang with the progress shown.
        waitUntil("the failed download to end", () -> progress.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.of).getVisibility());
    }
}
