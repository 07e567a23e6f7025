/*
 * Stores the last weather reading and the chosen city's coordinates as key/value pairs in the
 * private SharedPreferences file "local-config", through a process-wide singleton. init must run
 * with a Context before getInstance, which otherwise returns null; later init calls are ignored
 * and the first context is kept. Each setter writes one key with a synchronous commit, and each
 * getter returns a fixed default, zero or empty, when the key was never written or after clear.
 */
package com.belvalin.mvp.ui.localnews.weather;

import android.content.Context;
import android.content.SharedPreferences;

public class WeatherPrefs {
    private static WeatherPrefs instance;
    /**
     * Held for the life of the process once init stores it, so the first context passed in stays
     * referenced.
     */
    private Context context;

    private WeatherPrefs() {
    }

    public static WeatherPrefs getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new WeatherPrefs();
            instance.context = context;
        }
    }

    public void setTemp(int temp) {
        // commit writes to disk on the calling thread before returning, and its boolean result is
        // ignored here and in every other setter.
        getPreferences().edit().putInt("weather-temp", temp).commit();
    }

    public void setUpdateTime(long updateTime) {
        getPreferences().edit().putLong("weather-update", updateTime).commit();
    }

    public void setLocationId(String locationId) {
        getPreferences().edit().putString("weather-lid", locationId).commit();
    }

    /**
     * The file is looked up by name on every call. Every accessor goes through here, so changing
     * the name leaves previously stored values unread.
     */
    public SharedPreferences getPreferences() {
        String name = "local-config";
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void setHighTemp(int highTemp) {
        getPreferences().edit().putInt("weather-hightemp", highTemp).commit();
    }

    /**
     * The coordinates are stored and returned as strings, not numbers.
     */
    public void setCityLat(String cityLat) {
        getPreferences().edit().putString("city-lat", cityLat).commit();
    }

    /**
     * 天气标识id
     */
    public String getLocationId() {
        return getPreferences().getString("weather-lid", "");
    }

    public void setLowTemp(int lowTemp) {
        getPreferences().edit().putInt("weather-lowtemp", lowTemp).commit();
    }

    public void setCityLng(String cityLng) {
        getPreferences().edit().putString("city-lng", cityLng).commit();
    }

    /**
     * 城市纬度
     */
    public String getCityLat() {
        return getPreferences().getString("city-lat", "");
    }

    public void setRawCode(String rawCode) {
        getPreferences().edit().putString("weather-rawcode", rawCode).commit();
    }

    /**
     * 城市经度
     */
    public String getCityLng() {
        return getPreferences().getString("city-lng", "");
    }

    public void setCode(String code) {
        getPreferences().edit().putString("weather-code", code).commit();
    }

    public long getUpdateTime() {
        // Zero means no update time was ever stored, or the file has been cleared since.
        return getPreferences().getLong("weather-update", 0);
    }

    public void setPage(String page) {
        getPreferences().edit().putString("weather-page", page).commit();
    }

    public String getRawCode() {
        return getPreferences().getString("weather-rawcode", "");
    }

    public String getCode() {
        return getPreferences().getString("weather-code", "");
    }

    public String getPage() {
        return getPreferences().getString("weather-page", "");
    }

    public int getTemp() {
        return getPreferences().getInt("weather-temp", 0);
    }

    public int getHighTemp() {
        return getPreferences().getInt("weather-hightemp", 0);
    }

    public int getLowTemp() {
        return getPreferences().getInt("weather-lowtemp", 0);
    }

    public void clear() {
        // This removes every key in the file, including the coordinates and location id, not only
        // the weather values.
        getPreferences().edit().clear().commit();
    }
}
