package com.belvalin.features;

import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.beans.ChannelItem;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.channel.ChannelListProvider;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.adapter.MainPagerAdapter;
import com.belvalin.mvp.ui.main.newslist.fragments.LocalNewsFragment;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.helper.AutoLocationManager;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.belvalin.features.FeaturesTestSupport.layoutAll;
import static com.belvalin.features.FeaturesTestSupport.requests;
import static com.belvalin.features.FeaturesTestSupport.tap;
import static com.belvalin.features.FeaturesTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The local tab asks for a city the first time; typing a city's name and picking
 * it renames the tab after the city and loads that city's news. Another city picked from the city
 * row atop the tab's list (the pages are rebuilt) is listed in the tab too.
 */
@RunWith(RobolectricTestRunner.class)
public class CityPickTest {

    @AfterClass
    public static void stopServer() {
        FeaturesTestSupport.stopServer();
    }

    /**
     * Read afresh on each call because the channel list is replaced once the city is kept.
     */
    private static int localIndex() {
        List items = ChannelManager.getInstance().getMyChannels();
        for (int i = 0; i < items.size(); i++) {
            if ("local".equals(((ChannelItem) items.get(i)).id)) {
                return i;
            }
        }
        throw new AssertionError("no local channel");
    }

    @Test
    public void pickedCityRenamesTabAndLoadsItsNews() {
        FeaturesTestSupport.startServer();
        FeaturesTestSupport.englishUser();
        List<ChannelItem> channels = ChannelListProvider.getChannels();
        // The local channel is appended before the main screen is built, so it gets a tab.
        channels.add(new ChannelItem("local", "Local", 8, true));
        ChannelManager.getInstance().setMyChannels(channels);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.lu);
        final ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.fg)).getChildAt(0);
        final int local = localIndex();
        // Selecting the page makes its fragment create its view, which is looked up below.
        tabs.getChildAt(local).performClick();
        final LocalNewsFragment localTab = (LocalNewsFragment) ((MainPagerAdapter) pager.getAdapter()).getItems().get(local);

        // The fragment's view is created later, hence the null checks; more than three rows means
        // the city list has loaded.
        waitUntil("the city picker", () -> localTab.getView() != null
                && localTab.getView().findViewById(R.id.g4) != null
                && ((RecyclerView) localTab.getView().findViewById(R.id.g4)).getAdapter().getItemCount() > 3);
        View picker = localTab.getView().findViewById(R.id.lp);
        assertEquals(View.VISIBLE, picker.getVisibility());

        ((EditText) picker.findViewById(R.id.fz)).setText("Pun");
        RecyclerView found = (RecyclerView) picker.findViewById(R.id.g_);
        layoutAll(found);
        assertEquals(1, found.getAdapter().getItemCount());
        View row = found.getChildAt(0);
        assertEquals("Pune", ((TextView) row.findViewById(R.id.nm)).getText().toString());
        // A touch tap rather than performClick, since this list reacts to touches.
        tap(found, row);

        // Both must hold: the name kept on the device and the city posted to the server.
        waitUntil("the city to be kept", () -> "Pune".equals(AutoLocationManager.getInstance().getCityName())
                && !requests("POST", "users/mine/city").isEmpty());
        assertEquals(1, requests("POST", "users/mine/city").size());
        // The stand-in answers the city with the user's channels, the local one now named after it.
        waitUntil("the tab to be renamed", () -> FeaturesTestSupport.visibleText(tabs.getChildAt(localIndex())).contains("Pune"));
        // The city's news request carries the city in lowercase in its query.
        waitUntil("the city's news", () -> {
            for (java.util.Map<String, Object> r : requests("GET", "categories/local/articles")) {
                if (String.valueOf(r.get("query")).contains("city=pune")) {
                    return true;
                }
            }
            return false;
        });
        assertEquals(localIndex(), pager.getCurrentItem());
        // The current page is fetched again rather than reusing localTab.
        LocalNewsFragment shown = (LocalNewsFragment) ((MainPagerAdapter) pager.getAdapter()).getCurrentFragment();
        // With a city chosen, the picker is no longer shown.
        assertTrue(shown.getView().findViewById(R.id.lp).getVisibility() != View.VISIBLE);

        RecyclerView list = shown.getRecyclerView();
        layoutAll(list);
        // The Change city row exists only after layoutAll has bound the list's rows.
        RecyclerView cities = FeaturesTestSupport.openCityPicker(main, list.findViewById(R.id.n1));
        // Tapping Bengaluru rebuilds the pages.
        tap(cities, cities.getChildAt(0)); // Bengaluru, the first in order
        waitUntil("Bengaluru's news in the tab", () -> {
            // The current page is re-read on each poll because the pages are rebuilt after the
            // pick.
            Fragment tab = ((MainPagerAdapter) pager.getAdapter()).getCurrentFragment();
            return tab != null && FeaturesTestSupport.visibleText(tab.getView()).contains("Tech park adds cycle lanes");
        });
    }
}
