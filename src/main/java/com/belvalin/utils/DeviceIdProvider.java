package com.belvalin.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * The id the app registers the device under: the Google advertising id where Play services give
 * one, otherwise the Android id. The first id found is kept for the process.
 */
public class DeviceIdProvider {

    /**
     * Stays empty until an id is found; an empty result is looked up again on the next call.
     */
    private String deviceId = "";

    public synchronized String getDeviceId(Context context) {
        if (TextUtils.isEmpty(deviceId)) {
            String id = DeviceUtils.getAdvertisingId(context);
            if (TextUtils.isEmpty(id)) {
                id = DeviceUtils.getAndroidId(context);
            }
            // Null is stored as empty so the check above runs again.
            deviceId = id == null ? "" : id;
        }
        return deviceId;
    }
}
