/*
 * Copies the longitude and latitude of a location fix into one shared static Location. After the
 * first non-null fix it unregisters itself and sets locationUpdated. The provider callbacks only
 * log.
 */
package com.belvalin.services;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class LocationTracker implements LocationListener{
	/**
	 * Mutated in place rather than replaced, so a reference obtained from getLastLocation sees
	 * later coordinates. Until a fix arrives, it holds the defaults of a fresh Location.
	 */
	private static Location lastLocation = new Location(LocationManager.GPS_PROVIDER);
	private LocationManager locationManager;

	private static LocationTracker instance = new LocationTracker();
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	public boolean locationUpdated = false;

	public static Location getLastLocation() {
		return lastLocation;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			lastLocation.setLongitude(location.getLongitude());
			lastLocation.setLatitude(location.getLatitude());
			locationManager.removeUpdates(this);
			locationUpdated = true;
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.d("", "#### onProviderDisabled : "+provider);
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.d("", "#### onProviderEnabled : "+provider);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.d("", "#### onStatusChanged : "+provider);
	}

}
