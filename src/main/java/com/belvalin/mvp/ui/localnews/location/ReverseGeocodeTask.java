/*
 * Looks up one postal address for a Location on an AsyncTask background thread, returning null
 * when the location is null, no address is found or any exception occurs. Callers get the result
 * by overriding onPostExecute, which runs on the main thread.
 */
package com.belvalin.mvp.ui.localnews.location;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.utils.CollectionUtils;

import java.util.List;
import java.util.Locale;

/**
 * 将当前位置逆向解析城市信息, 但是解析到得信息都是英文
 */
public class ReverseGeocodeTask
        extends AsyncTask<Void, Void, Address> {

    Location location;

    public ReverseGeocodeTask(Location location) {
        this.location = location;
    }


    /**
     * At most one result is requested, and the first entry of the list is returned.
     */
    protected Address geocode(Void... params) {
        if (location == null) {
            return null;
        }
        Geocoder geocoder = new Geocoder(BelvaLinApp.getInstance(), Locale.US);
        try {
            List<Address> addresses =
                    geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            //noinspection ConstantConditions
            if (CollectionUtils.isNullOrEmpty(addresses)) {
                return null;
            }
            Address address = addresses.get(0);
            Log.e("Addresses", "-->" + address);
            return address;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Address doInBackground(Void... params) {
        return geocode(params);
    }

}
