package com.belvalin.features;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belvalin.TestHosts;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.localnews.SelectCityActivity;
import com.belvalin.mvp.ui.localnews.weather.WeatherPrefs;
import com.belvalin.mvp.ui.main.MainActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.belvalin.features.FeaturesTestSupport.requests;
import static com.belvalin.features.FeaturesTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From a fresh start, the local tab's header shows the stand-in's weather of the
 * user's city (its coordinates geocoded from the city's name over https); tapping the city opens
 * the city picker.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    @AfterClass
    public static void stopServer() {
        FeaturesTestSupport.stopServer();
    }

    @Test
    public void localTabShowsCityWeatherAndOpensPicker() throws Exception {
        FeaturesTestSupport.startServer();
        MainActivity main = TestHosts.launch("en");
        TestHosts.tap(main.getWindow().getDecorView(), "Mumbai");
        waitForTemperature(main, "31℃");
        // The coordinates come from a geocode request whose recorded host is maps.googleapis.com.
        assertEquals("maps.googleapis.com", requests("GET", "maps/api/geocode/json").get(0).get("host"));
        // Weather is asked for by coordinates, hence "lat=" in the query.
        assertTrue(String.valueOf(requests("GET", "categories/local/weather").get(0).get("query")).contains("lat="));
        assertEquals("2295411", WeatherPrefs.getInstance().getLocationId());

        main.findViewById(R.id.n1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectCityActivity.class.getName(), intent.getComponent().getClassName());
    }

    /**
     * Each city picked in the picker ("Change city") gets its weather in the header, also
     * when the local page had been swiped far away and back, and again after a restart.
     */
    @Test
    public void pickedCityWeatherShowsAfterSwipeAndRestart() throws Exception {
        FeaturesTestSupport.startServer();
        MainActivity main = TestHosts.launch("en");
        TestHosts.tap(main.getWindow().getDecorView(), "Mumbai");
        waitForTemperature(main, "31℃");
        pick(main, "Pune");
        waitForTemperature(main, "27℃");
        ViewPager pager = (ViewPager) main.findViewById(R.id.lu);
        // Jumps to the last page without scrolling; the wait confirms the local page's R.id.n1
        // view is gone before going on.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        waitUntil("the local page to go", () -> main.findViewById(R.id.n1) == null);
        // The city is now Pune, so its name is tapped to get back before the next pick.
        TestHosts.tap(main.getWindow().getDecorView(), "Pune");
        pick(main, "New Delhi");
        waitForTemperature(main, "36℃");
        main.finish();
        // Empties the queue of started activities so the next launch reads only its own screens.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // Drops the picker's unanswered location prompts: the launcher's screens come next.
        }
        MainActivity again = TestHosts.launch("en");
        TestHosts.tap(again.getWindow().getDecorView(), "New Delhi");
        // 36℃ after the restart shows the last pick outlived the finished activity.
        waitForTemperature(again, "36℃");
    }

    /**
     * Matches a row's trimmed visible text exactly, searching only rows present as children.
     * Throws when the city is not among them.
     */
    private static void pick(MainActivity main, String city) {
        waitUntil("the city row", () -> main.findViewById(R.id.n1) != null);
        RecyclerView cities = FeaturesTestSupport.openCityPicker(main, main.findViewById(R.id.n1));
        for (int i = 0; i < cities.getChildCount(); i++) {
            View row = cities.getChildAt(i);
            if (FeaturesTestSupport.visibleText(row).trim().equals(city)) {
                FeaturesTestSupport.tap(cities, row);
                return;
            }
        }
        throw new AssertionError("no " + city + " in the picker");
    }

    private static void waitForTemperature(MainActivity main, String shown) {
        waitUntil(shown, () -> {
            TextView temperature = (TextView) main.findViewById(R.id.n_);
            // While the local page is away, the view may be missing or hidden, so both are checked
            // before its text.
            return temperature != null && temperature.isShown() && shown.equals(temperature.getText().toString());
        });
    }
}
