package com.belvalin.features;

import android.content.Intent;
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
 * Issue 9, job 3: from a fresh start, the local tab's header shows the stand-in's weather of the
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
        waitUntil("the weather", () -> {
            TextView temperature = (TextView) main.findViewById(R.id.n_);
            return temperature != null && temperature.isShown() && "31℃".equals(temperature.getText().toString());
        });
        assertEquals("maps.googleapis.com", requests("GET", "maps/api/geocode/json").get(0).get("host"));
        assertTrue(String.valueOf(requests("GET", "categories/local/weather").get(0).get("query")).contains("lat="));
        assertEquals("2295411", WeatherPrefs.getInstance().getLocationId());

        main.findViewById(R.id.n1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectCityActivity.class.getName(), intent.getComponent().getClassName());
    }
}
