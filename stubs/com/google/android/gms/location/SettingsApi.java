/*
 * Stand-in for Google Play services' SettingsApi (not served; LocationServices.d): checks with
 * android.location.LocationManager that the provider each request needs is on. If one is off the
 * status asks for resolution, which opens the system location settings.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                     LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) client.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        boolean satisfied = manager != null;
        if (manager != null) {
            for (LocationRequest locationRequest : request.requests) {
                if (!manager.isProviderEnabled(locationRequest.provider())) {
                    satisfied = false;
                }
            }
        }
        // The resolution opens the system settings screen, where Play services shows its own
        // dialog.
        Status status = satisfied
                ? new Status(LocationSettingsStatusCodes.SUCCESS, null)
                : new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(status));
    }
}
