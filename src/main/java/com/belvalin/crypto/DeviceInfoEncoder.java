/*
 * Produces URL-encoded, AES-encrypted forms of device identifiers and of the last known location,
 * for use as request values. Each identifier getter encrypts the raw value with AesCipher.encrypt,
 * passes it through encodeUrl, and stores the result in its static field. A stored non-empty value
 * is returned on later calls, while an empty result is recomputed on the next call. Latitude and
 * longitude are never stored, so each call reflects the tracker's current last location.
 */
package com.belvalin.crypto;

import android.text.TextUtils;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.config.AppConfig;
import com.belvalin.services.LocationTracker;
import com.belvalin.utils.DeviceUtils;

import java.net.URLEncoder;

public class DeviceInfoEncoder {
    private static String encodedDeviceId = "";
    private static String encodedImei = "";
    private static String encodedMacAddress = "";
    private static String encodedAndroidId = "";
    private static String encodedUserId = "";

    public static String getEncodedDeviceId() {
        if (!TextUtils.isEmpty(encodedDeviceId)) {
            return encodedDeviceId;
        }
        encodedDeviceId = encodeUrl(AesCipher.encrypt(DeviceUtils.getDeviceId(BelvaLinApp.getInstance())));
        return encodedDeviceId;
    }

    /**
     * This returns "" for empty input. AesCipher.encrypt also returns "" for empty input, so a
     * missing identifier stays "" and is fetched again on the next call.
     */
    private static String encodeUrl(String plain) {
        if (TextUtils.isEmpty(plain)) {
            return "";
        }

        // Escapes Base64 characters that have meaning in a URL, such as '+', '/' and '=', which
        // become %2B, %2F and %3D.
        return URLEncoder.encode(plain);
    }

    public static String getEncodedImei() {
        if (!TextUtils.isEmpty(encodedImei)) {
            return encodedImei;
        }

        encodedImei = encodeUrl(AesCipher.encrypt(DeviceUtils.getSubscriberId(BelvaLinApp.getInstance())));
        return encodedImei;
    }

    public static String getEncodedMacAddress() {
        if (!TextUtils.isEmpty(encodedMacAddress)) {
            return encodedMacAddress;
        }

        encodedMacAddress = encodeUrl(AesCipher.encrypt(DeviceUtils.getMacAddress(BelvaLinApp.getInstance())));
        return encodedMacAddress;
    }

    public static String getEncodedAndroidId() {
        if (!TextUtils.isEmpty(encodedAndroidId)) {
            return encodedAndroidId;
        }

        encodedAndroidId = encodeUrl(AesCipher.encrypt(DeviceUtils.getAndroidId(BelvaLinApp.getInstance())));
        return encodedAndroidId;
    }

    public static String getEncodedUserId() {
        if (!TextUtils.isEmpty(encodedUserId)) {
            return encodedUserId;
        }

        encodedUserId = encodeUrl(AesCipher.encrypt(AppConfig.getInstance().getAdvertisingId()));
        return encodedUserId;
    }

    public static String getEncodedLatitude() {
        // The coordinate is turned into its decimal string form before it is encrypted, so it is
        // encrypted afresh on every call.
        return encodeUrl(AesCipher.encrypt(String.valueOf(LocationTracker.getLastLocation().getLatitude())));
    }
    public static String getEncodedLongitude() {
        return encodeUrl(AesCipher.encrypt(String.valueOf(LocationTracker.getLastLocation().getLongitude())));
    }
}
