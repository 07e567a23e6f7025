/*
 * Stand-in for Google Play services' LocationRequest (not served): how often fixes are wanted
 * (a(long) = setInterval, b(long) = setFastestInterval) and how accurate (a(int) = setPriority).
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 3600000L;
    long fastestInterval = 600000L;
    int priority = 102;

    public LocationRequest a(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest b(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest a(int priority) {
        this.priority = priority;
        return this;
    }

    /** The platform provider that serves this request: GPS for high accuracy, else network. */
    String provider() {
        return priority == PRIORITY_HIGH_ACCURACY
                ? android.location.LocationManager.GPS_PROVIDER
                : android.location.LocationManager.NETWORK_PROVIDER;
    }
}
