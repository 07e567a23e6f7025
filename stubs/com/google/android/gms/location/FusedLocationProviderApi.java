/*
 * Stand-in for Google Play services' FusedLocationProviderApi (not served; LocationServices.b):
 * hands on to android.location.LocationManager. Updates come from the request's provider (GPS for
 * high accuracy) and the network provider, delivered on the main thread; the last location is the
 * newest last-known fix of the enabled providers.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> forwarders =
            new HashMap<LocationListener, android.location.LocationListener>();

    FusedLocationProviderApi() {
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // Missing permission gives null here, unlike Play services, which throws
                // SecurityException.
                return null;
            }
        }
        return best;
    }

    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                    final LocationListener listener) {
        LocationManager manager = manager(client);
        if (manager == null) {
            return;
        }
        removeLocationUpdates(client, listener);
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        forwarders.put(listener, forwarder);
        String[] providers = {request.provider(), LocationManager.NETWORK_PROVIDER};
        for (int i = 0; i < providers.length; i++) {
            if (i > 0 && providers[i].equals(providers[0])) {
                continue;
            }
            try {
                if (manager.isProviderEnabled(providers[i])) {
                    // The fastest interval is ignored, and fixes come on the main looper, not on
                    // the caller's as in Play services.
                    manager.requestLocationUpdates(providers[i], request.interval, 0f, forwarder,
                            Looper.getMainLooper());
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission, or the device lacks this provider
            }
        }
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        LocationManager manager = manager(client);
        if (forwarder != null && manager != null) {
            manager.removeUpdates(forwarder);
        }
    }
}
