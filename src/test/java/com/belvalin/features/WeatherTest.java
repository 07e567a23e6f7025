package com.belvalin.features;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belvalin.lite.R;
import com.belvalin.mvp.ui.localnews.SelectCityActivity;
import com.belvalin.mvp.ui.localnews.weather.WeatherPrefs;
import com.belvalin.mvp.ui.main.newslist.fragments.LocalNewsFragment;
import com.belvalin.utils.helper.AutoLocationManager;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.belvalin.features.FeaturesTestSupport.layoutAll;
import static com.belvalin.features.FeaturesTestSupport.requests;
import static com.belvalin.features.FeaturesTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 9, job 3: the local tab's header shows the stand-in's weather of the user's city; tapping
 * the city opens the city picker. (The city's coordinates are those the app keeps after
 * geocoding the city name: the geocoding service is reached over https, which the stand-in,
 * reached through the http proxy setting, does not serve.)
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    @AfterClass
    public static void stopServer() {
        FeaturesTestSupport.stopServer();
    }

    @Test
    public void headerShowsCityWeatherAndOpensPicker() {
        FeaturesTestSupport.startServer();
        FeaturesTestSupport.englishUser();
        AutoLocationManager.getInstance().setCityName("Pune");
        AutoLocationManager.getInstance().setCityKey("pune");
        WeatherPrefs.getInstance().setCityLat("18.5204");
        WeatherPrefs.getInstance().setCityLng("73.8567");

        final LocalNewsFragment localTab = new LocalNewsFragment();
        Bundle args = new Bundle();
        args.putString("category", "pune");
        localTab.setArguments(args);
        FeaturesTestSupport.HostActivity host = FeaturesTestSupport.host(localTab);
        final RecyclerView list = localTab.getRecyclerView();
        waitUntil("the weather", () -> {
            layoutAll(list);
            TextView temperature = (TextView) list.findViewById(R.id.n_);
            return temperature != null && "27℃".equals(temperature.getText().toString());
        });
        assertTrue(String.valueOf(requests("GET", "categories/local/weather").get(0).get("query")).contains("lat="));
        assertEquals(View.VISIBLE, list.findViewById(R.id.n4).getVisibility());
        assertEquals("60℃", ((TextView) list.findViewById(R.id.n7)).getText().toString());
        assertEquals("2295412", WeatherPrefs.getInstance().getLocationId());

        list.findViewById(R.id.n1).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SelectCityActivity.class.getName(), intent.getComponent().getClassName());
    }
}
