package com.belvalin.features;

import android.support.v7.widget.RecyclerView;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.localnews.SelectCityActivity;
import com.nostra13.universalimageloader.utils.StorageUtils;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static com.belvalin.features.FeaturesTestSupport.requests;
import static com.belvalin.features.FeaturesTestSupport.server;
import static com.belvalin.features.FeaturesTestSupport.settle;
import static com.belvalin.features.FeaturesTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The city list from the stand-in is kept in city.json and shown from there when
 * the stand-in cannot be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class CityCacheTest {

    @AfterClass
    public static void stopServer() {
        FeaturesTestSupport.stopServer();
    }

    @Test
    public void cityListCachedAndUsedOffline() throws Exception {
        FeaturesTestSupport.startServer();
        FeaturesTestSupport.englishUser();
        // Deleted first, so the exists check below passes only once this run has written the list.
        final File cache = new File(StorageUtils.getCacheDirectory(BelvaLinApp.getInstance()) + "city.json");
        cache.delete();

        SelectCityActivity online = Robolectric.buildActivity(SelectCityActivity.class).setup().visible().get();
        final RecyclerView onlineList = (RecyclerView) online.findViewById(R.id.g4);
        waitUntil("the cities", () -> onlineList.getAdapter().getItemCount() == 7);
        waitUntil("city.json", cache::exists);
        assertTrue(new String(Files.readAllBytes(cache.toPath()), "UTF-8").contains("\"Pune\""));

        // With no network and the next city requests failing, the second screen can only fill from
        // city.json.
        FeaturesTestSupport.setNetwork(false);
        server.failNext("categories/cities", 503, 503, "unreachable", 10);
        SelectCityActivity offline = Robolectric.buildActivity(SelectCityActivity.class).setup().visible().get();
        final RecyclerView offlineList = (RecyclerView) offline.findViewById(R.id.g4);
        waitUntil("the cached cities", () -> offlineList.getAdapter().getItemCount() == 7);
        // Gives late requests time to arrive before counting them.
        settle(300);
        // One request from each screen; the failed offline one is not retried.
        assertEquals(2, requests("GET", "categories/cities").size());
        assertEquals(7, offlineList.getAdapter().getItemCount());
    }
}
