/*
 * Maps a weather response into a WeatherInfo, returning null unless the object exists and its
 * "status" is "ok" in any case. Current conditions fill the top-level object. An optional
 * "tomorrow" object becomes a nested WeatherInfo that holds only high, low and code. Both codes
 * also pass through normalizeCode to give normalizedCode.
 */
package com.belvalin.api.parse;

import android.text.TextUtils;

import com.belvalin.mvp.ui.localnews.WeatherInfo;

import org.json.JSONObject;

public class WeatherParser {

    /**
     * Strips a leading "d" or "n", so "d12" becomes "12"; a remainder equal to zero, such as
     * "n00", becomes "000". Empty codes and codes without that prefix are returned unchanged.
     */
    private String normalizeCode(String code) {
        if (!TextUtils.isEmpty(code) && (code.startsWith("d") || code.startsWith("n"))) {
            code = code.substring(1, code.length());
            // d0 -> 000
            if (Integer.parseInt(code) == 0) {
                code = "000";
            }
        }
        return code;
    }

    public WeatherInfo parseWeather(JSONObject object) {
        if (null == object) {
            return null;
        }
        String status = object.optString("status");
        if (TextUtils.isEmpty(status) || !"ok".equalsIgnoreCase(status)) {
            return null;
        }
        WeatherInfo weather = new WeatherInfo();
        // Absent numeric keys default to 0 and absent string keys to empty through the opt
        // methods.
        weather.lid = object.optLong("lid");
        weather.weatherPage = object.optString("weather_page");
        weather.code = object.optString("code");
        weather.normalizedCode = normalizeCode(weather.code);
        weather.windCode = object.optString("wn");
        weather.station = object.optString("station");
        weather.localTime = object.optString("localtime");
        weather.temp = object.optInt("temp");
        weather.feel = object.optInt("feel");
        weather.uvIndex = object.optInt("uv");
        weather.updateTime = object.optLong("update");
        weather.high = object.optInt("high");
        weather.windSpeed = object.optInt("ws");
        weather.low = object.optInt("low");
        weather.humidity = object.optInt("rh");

        // Without a "tomorrow" object, weather.tomorrow keeps whatever WeatherInfo initialises it
        // to.
        JSONObject tomorrowObject = object.optJSONObject("tomorrow");
        if (null != tomorrowObject) {
            WeatherInfo tomorrow = new WeatherInfo();
            tomorrow.high = tomorrowObject.optInt("high");
            tomorrow.low = tomorrowObject.optInt("low");
            tomorrow.code = tomorrowObject.optString("code");
            tomorrow.normalizedCode = normalizeCode(tomorrow.code);
            weather.tomorrow = tomorrow;
        }
        return weather;
    }
}
