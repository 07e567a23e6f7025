package com.belvalin.features;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder in these tests: every position is in Pune, Maharashtra.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    /**
     * Reports a geocoder as present so the app's check for one passes.
     */
    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Every lookup returns one address in Pune with the coordinates asked for; maxResults is
        // ignored.
        Address address = new Address(Locale.US);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setLocality("Pune");
        address.setSubAdminArea("Pune");
        address.setAdminArea("Maharashtra");
        address.setCountryName("India");
        List<Address> addresses = new ArrayList<>();
        addresses.add(address);
        return addresses;
    }
}
