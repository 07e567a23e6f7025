/*
 * Stand-in for Google Play services' LocationServices (not served): a = API, b = FusedLocationApi,
 * d = SettingsApi.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api a = new Api("LocationServices.API");
    public static final FusedLocationProviderApi b = new FusedLocationProviderApi();
    public static final SettingsApi d = new SettingsApi();

    private LocationServices() {
    }
}
