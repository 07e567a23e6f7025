package com.belvalin.mvp.ui.localnews;

/**
 * Weather of the local city as WeatherParser reads it from categories/local/weather/; tomorrow
 * carries only high, low and the codes.
 */
public class WeatherInfo {

    public long lid;
    public String weatherPage;
    public String code;
    public String normalizedCode;
    public String windCode;
    public String station;
    public String localTime;
    public int temp;
    public int feel;
    public int uvIndex;
    public long updateTime;
    public int high;
    public int windSpeed;
    public int low;
    public int humidity;
    public WeatherInfo tomorrow;
}
