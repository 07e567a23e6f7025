package com.belvalin.features;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.belvalin.lite.R;
import com.belvalin.mvp.ui.localnews.SelectCityActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Map;

import server.Json;

import static com.belvalin.features.FeaturesTestSupport.requests;
import static com.belvalin.features.FeaturesTestSupport.settle;
import static com.belvalin.features.FeaturesTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The city picker locates the device; the position from the device's location
 * service is resolved to an address and sent to the stand-in, and the located city is offered.
 * Without a position (location switched off and not switched on) the stand-in's IP city is offered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class AutoLocateTest {

    @AfterClass
    public static void stopServer() {
        FeaturesTestSupport.stopServer();
    }

    private static String located(Activity picker) {
        return ((TextView) picker.findViewById(R.id.g2)).getText().toString();
    }

    @Test
    public void deviceLocationOrElseIpCityIsOffered() {
        FeaturesTestSupport.startServer();
        FeaturesTestSupport.englishUser();
        Application app = RuntimeEnvironment.getApplication();
        // Permissions and providers are set before the picker starts, so it takes the
        // device-location path first.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        ActivityController<SelectCityActivity> first = Robolectric.buildActivity(SelectCityActivity.class).setup().visible();
        final SelectCityActivity picker = first.get();
        // Accuracy is 10 metres. The time is renewed on every poll so each simulated fix is
        // current, and the fix is repeated until the picker's listener has taken one and sent it.
        final Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(18.52);
        position.setLongitude(73.85);
        position.setAccuracy(10);
        waitUntil("the position to be sent", () -> {
            position.setTime(System.currentTimeMillis());
            shadowOf(locationManager).simulateLocation(position);
            return !requests("POST", "users/mine/origin_city").isEmpty();
        });
        waitUntil("the located city", () -> located(picker).endsWith("Pune"));
        // The label is string dz, a space, then the city.
        assertEquals(picker.getString(R.string.dz) + " Pune", located(picker));
        Map<String, Object> sent = Json.map(Json.parse(String.valueOf(requests("POST", "users/mine/origin_city").get(0).get("body"))));
        // The body uses the lower-case locality and first-level area from the DeviceGeocoder
        // shadow.
        assertEquals("pune", sent.get("locality"));
        assertEquals("maharashtra", sent.get("level1"));
        // The first picker is torn down so it cannot act on later location changes.
        first.pause().stop().destroy();

        // With GPS off, the second picker asks to switch location on. Cancelling that request
        // leads to the IP city.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        final SelectCityActivity second = Robolectric.buildActivity(SelectCityActivity.class).setup().visible().get();
        waitUntil("the request to switch location on", () -> shadowOf(second).peekNextStartedActivityForResult() != null);
        Intent settings = shadowOf(second).getNextStartedActivityForResult().intent;
        shadowOf(second).receiveResult(settings, Activity.RESULT_CANCELED, null);
        waitUntil("the IP city", () -> !requests("GET", "apps/ip2city").isEmpty() && located(second).endsWith("Mumbai"));
        // Lets any late update land, then checks the label still has the located-city form.
        settle(100);
        assertTrue(located(second).startsWith(second.getString(R.string.dz)));
    }

    @Test
    public void failedIpLookupEndsTheLocating() {
        // Only the first IP lookup fails.
        FeaturesTestSupport.startServer().failNext("apps/ip2city", 500, 500, "down", 1);
        FeaturesTestSupport.englishUser();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        final SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class).setup().visible().get();
        waitUntil("the request to switch location on", () -> shadowOf(picker).peekNextStartedActivityForResult() != null);
        Intent settings = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // The IP lookup fails: the picker says no city was found instead of locating on and on.
        waitUntil("the failed lookup shown", () -> located(picker).equals(picker.getString(R.string.bd)));
        // A single lookup shows the picker stopped after the failure and did not retry.
        assertEquals(1, requests("GET", "apps/ip2city").size());
    }
}
