package com.belvalin.features;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.channel.ChannelListProvider;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.adapter.MainPagerAdapter;
import com.belvalin.mvp.ui.main.newslist.fragments.ForUNewsFragment;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.helper.AutoLocationManager;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.Json;

import static com.belvalin.features.FeaturesTestSupport.layoutAll;
import static com.belvalin.features.FeaturesTestSupport.requests;
import static com.belvalin.features.FeaturesTestSupport.server;
import static com.belvalin.features.FeaturesTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A city located earlier but not yet kept is offered by a card in the For-you
 * list; accepting it keeps the city, dismissing the card drops it for good.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationCardTest {

    @AfterClass
    public static void stopServer() {
        FeaturesTestSupport.stopServer();
    }

    /**
     * Position of the first item of type 36 in the adapter's data, or -1 when there is none.
     */
    private static int cardIndex(ForUNewsFragment forYou) {
        List items = forYou.getAdapter().getItems();
        for (int i = 0; i < items.size(); i++) {
            if (((NewsItem) items.get(i)).type == 36) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Lays every row out first so that rows off screen exist as children. Returns the first row
     * holding an R.id.lm view, or null.
     */
    private static View card(ForUNewsFragment forYou) {
        RecyclerView list = forYou.getRecyclerView();
        layoutAll(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.lm) != null) {
                return row;
            }
        }
        return null;
    }

    /** The For-you page the main screen shows on start. */
    private static ForUNewsFragment forYou(MainActivity main) {
        // The current fragment may not be set right after setup, so this waits instead of reading
        // it once.
        final ViewPager pager = (ViewPager) main.findViewById(R.id.lu);
        waitUntil("the For-you page", () -> ((MainPagerAdapter) pager.getAdapter()).getCurrentFragment() instanceof ForUNewsFragment);
        return (ForUNewsFragment) ((MainPagerAdapter) pager.getAdapter()).getCurrentFragment();
    }

    /** A signed-up user whose local channel is on and whose city was located but not kept. */
    private static ForUNewsFragment forYouWithCard(String locatedStatus) {
        FeaturesTestSupport.startServer();
        FeaturesTestSupport.englishUser();
        // Channels and the location status are set before MainActivity is built, so its first
        // For-you load sees them.
        ChannelManager.getInstance().setMyChannels(ChannelListProvider.getChannels());
        List<ChannelItem> others = new ArrayList<>(ChannelListProvider.getChannels());
        others.add(new ChannelItem("local", "Local", 8, true));
        ChannelManager.getInstance().setOtherChannels(others);
        // The status reads "key,Name": "mumbai,Mumbai" shows "Mumbai" on the card and keeps
        // "mumbai" as the city key.
        AutoLocationManager.getInstance().setLocationStatus(locatedStatus);
        final ForUNewsFragment forYou = forYou(Robolectric.buildActivity(MainActivity.class).setup().visible().get());
        // Both must hold: the item sits at position 2 of the data, and its row has been laid out.
        waitUntil("the location card", () -> cardIndex(forYou) == 2 && card(forYou) != null);
        return forYou;
    }

    @Test
    public void cardAccepted() {
        ForUNewsFragment forYou = forYouWithCard("mumbai,Mumbai");
        TextView city = (TextView) card(forYou).findViewById(R.id.lm);
        assertEquals("Mumbai", city.getText().toString());

        city.performClick();
        // The name is kept locally and the city is posted to the server; both are awaited because
        // the post runs asynchronously.
        waitUntil("the offered city to be kept", () -> "Mumbai".equals(AutoLocationManager.getInstance().getCityName())
                && "mumbai".equals(Json.parseObject(server.stateJson()).get("city")));
        assertEquals("mumbai", AutoLocationManager.getInstance().getCityKey());
        assertEquals(1, requests("POST", "users/mine/city").size());
    }

    @Test
    public void cardDismissed() {
        ForUNewsFragment forYou = forYouWithCard("pune,Pune");
        final View offered = card(forYou);
        assertEquals("Pune", ((TextView) offered.findViewById(R.id.lm)).getText().toString());

        offered.findViewById(R.id.ln).performClick();
        // The card counts as gone once its alpha reaches 0; the status checks run only after that.
        waitUntil("the card to go", () -> offered.getAlpha() == 0f);
        // Compared verbatim with the string AutoLocationManager keeps after a dismissal.
        assertEquals("_auto_location_aleady", AutoLocationManager.getInstance().getLocationStatus());
        // The dismissed city is not kept and nothing is sent.
        assertEquals("", AutoLocationManager.getInstance().getCityName());
        assertTrue(requests("POST", "users/mine/city").isEmpty());
    }
}
