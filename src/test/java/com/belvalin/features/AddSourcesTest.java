package com.belvalin.features;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ToggleButton;

import com.belvalin.beans.NewsMedia;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.newslist.fragments.SubscribeFragment;
import com.belvalin.mvp.ui.subscribe.AddSourceActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import server.Json;

import static com.belvalin.features.FeaturesTestSupport.requests;
import static com.belvalin.features.FeaturesTestSupport.rows;
import static com.belvalin.features.FeaturesTestSupport.server;
import static com.belvalin.features.FeaturesTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The add-sources screen pages through the stand-in's sources; following a source
 * is kept on the stand-in and shows in the Following tab, and unfollowing takes it away again.
 */
@RunWith(RobolectricTestRunner.class)
public class AddSourcesTest {

    /**
     * Each test starts the server itself, so only the stop is shared here.
     */
    @AfterClass
    public static void stopServer() {
        FeaturesTestSupport.stopServer();
    }

    /**
     * Reads the follows the server has kept, not what the app shows.
     */
    private static List<Object> subscriptions() {
        return Json.list(Json.parseObject(server.stateJson()).get("subscriptions"));
    }

    private static boolean following(SubscribeFragment tab, String link) {
        for (Object o : tab.subscribeAdapter.getItems()) {
            if (link.equals(((NewsMedia) o).link)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pagedSourcesFollowAndUnfollow() {
        FeaturesTestSupport.startServer();
        FeaturesTestSupport.englishUser();
        // The Following tab is hosted first and must reach its empty state. Any source it shows
        // later then comes from the follow below.
        final SubscribeFragment followingTab = SubscribeFragment.newInstance();
        FeaturesTestSupport.host(followingTab);
        waitUntil("the Following tab to load", () -> followingTab.emptyView.getVisibility() == View.VISIBLE);

        AddSourceActivity add = Robolectric.buildActivity(AddSourceActivity.class).setup().visible().get();
        final RecyclerView list = (RecyclerView) add.findViewById(R.id.op);
        // The list shows the sources between its refresh header and load-more footer.
        waitUntil("the first page of sources", () -> list.getAdapter().getItemCount() == 5 + 2);
        // The first page asks for 20. With only 5 returned, the scroll below still asks for more.
        assertTrue(String.valueOf(requests("GET", "/medias/$").get(0).get("query")).contains("count=20"));
        // These rows are taken before the scroll and reused for the follow click.
        List<View> shown = rows(list);
        list.onScrolled(0, 10);
        waitUntil("the next page to be asked for",
                () -> String.valueOf(requests("GET", "/medias/$").get(requests("GET", "/medias/$").size() - 1).get("query"))
                        .contains("read_tag=m5"));

        final ToggleButton follow = (ToggleButton) shown.get(1).findViewById(R.id.jw);
        follow.performClick();
        waitUntil("the follow to be kept", () -> subscriptions().contains("dailyherald.example"));
        // Exactly one follow request, so the click was not sent twice.
        assertEquals(1, requests("POST", "medias/subscribing").size());
        waitUntil("the source in the Following tab", () -> following(followingTab, "dailyherald.example"));
        assertTrue(follow.isChecked());

        // The rows are fetched again rather than reusing those taken before the scroll.
        rows(list).get(1).findViewById(R.id.jw).performClick();
        waitUntil("the unfollow to be kept", () -> subscriptions().isEmpty());
        assertEquals(1, requests("DELETE", "medias/subscribing").size());
        waitUntil("the source gone from the Following tab", () -> !following(followingTab, "dailyherald.example"));
        Map<String, Object> state = Json.parseObject(server.stateJson());
        assertTrue(Json.list(state.get("subscriptions")).isEmpty());
    }
}
