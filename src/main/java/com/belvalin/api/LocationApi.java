/*
 * Handles the network calls tied to the user's location. It reports the origin city from an
 * Android Address, loads and caches the city list, geocodes free text through the public Google
 * Maps geocoding API, fetches weather for encrypted coordinates, sets the user's city and gets
 * category data back, and looks up a city from the IP address. Each success callback parses the
 * response with the matching parser and passes the result to an EventHandler as its second
 * argument. Errors go to an ApiErrorListener or to the base helper along with the same handler.
 */
package com.belvalin.api;

import android.location.Address;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belvalin.config.CustomizeCategoryConfig;
import com.belvalin.listener.EventHandler;
import com.belvalin.mvp.ui.localnews.citycache.CityJsonCache;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.crypto.AesCipher;
import com.belvalin.api.parse.CategoryParser;
import com.belvalin.api.parse.CityParser;
import com.belvalin.api.parse.LocationParser;
import com.belvalin.api.parse.WeatherParser;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationApi extends BaseApi {
    /**
     * Static parsers shared across all instances. updateOriginCity and updateCity build their own
     * parser for each response instead.
     */
    private static CityParser addressParser = new CityParser();
    private static WeatherParser weatherParser = new WeatherParser();
    private static LocationParser geocodeParser = new LocationParser();

    /**
     * Static, so one pending geocode blocks calls from every LocationApi instance. Both the
     * success callback and the error callback reset it.
     */
    private static boolean geocodingInProgress = false;

    /**
     * With a null address the handler is called at once with a null result and no request is made.
     * Each address part is turned into a slug before it is sent.
     */
    public void updateOriginCity(final Address address, final EventHandler listener) {

        if (address == null) {
            if (listener !=null) {
                listener.handle(null, null);
            }
            return;
        }

        JSONObject jsonObject = new JSONObject();
        putJsonSafe(jsonObject, "level1", CityParser.toSlug(address.getAdminArea()));
        putJsonSafe(jsonObject, "level2", CityParser.toSlug(address.getSubAdminArea()));
        putJsonSafe(jsonObject, "locality", CityParser.toSlug(address.getLocality()));

        String url = ApiEndpoints.apiV1Url + "users/mine/origin_city/";
        postRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {

                    CityParser parser = new CityParser();

                    listener.handle(null, parser.parseCity(response));
                }
            }
        }, listener);
    }

    public void getCities(final EventHandler listener) {
        String url = ApiEndpoints.apiV2Url + "categories/cities/";

        getArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (listener != null) {
                    listener.handle(null, addressParser.parseCities(response));
                    // The raw array is cached only after the handler runs, and only when a
                    // listener exists.
                    CityJsonCache.saveCities(response);
                }
            }
        }, listener);
    }

    public void geocodeAddress(String address, final EventHandler listener) {
        // Only one geocoding request runs at a time
        if (geocodingInProgress) {
            return;
        }
        geocodingInProgress = true;

        // The single-argument URLEncoder.encode uses the platform's default charset.
        String url = "https://maps.googleapis.com/maps/api/geocode/json?address=" + URLEncoder.encode(address) + "&language=en";
        // Created up front so the wrapping error callback can clear the guard and then delegate
        // the error.
        final ApiErrorListener errorListener = new ApiErrorListener(listener, url);
        JsonObjectRequest request = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The guard is cleared before the handler runs, so the handler itself can start
                // another geocode.
                geocodingInProgress = false;
                if (listener != null) {
                    listener.handle(null, geocodeParser.parseLocation(response));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                geocodingInProgress = false;
                errorListener.onErrorResponse(error);
            }
        });

        addRequest(request);
    }

    public void getWeather(String latitude, String longitude, String cityId, final EventHandler listener) {
        // Coordinates are encrypted before they are sent
        String lat = URLEncoder.encode(AesCipher.encrypt(latitude));
        // Each encrypted coordinate is URL-encoded before it goes into the query string.
        String lng = URLEncoder.encode(AesCipher.encrypt(longitude));
        String url = ApiEndpoints.apiV1Url + "categories/local/weather/?lat=" + lat +
                "&lng=" + lng;

        // city_id is appended only when it is non-empty. Without it the URL ends after the lng
        // parameter.
        if (!TextUtils.isEmpty(cityId)) {
            url += "&city_id=" + cityId;
        }

        JsonObjectRequest request = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    listener.handle(null, weatherParser.parseWeather(response));
                }
            }
        }, new ApiErrorListener(listener, url));

        addRequest(request);
    }

    public void updateCity(final String cityName,final String city, boolean auto, final EventHandler listener) {
        String url = ApiEndpoints.apiV2Url + "users/mine/city/";

        JSONObject jsonObject = new JSONObject();
        putJsonSafe(jsonObject, "name", CityParser.toSlug(cityName));
        // custom is sent as 1 or 0 depending on whether CustomizeCategoryConfig reports customized
        // categories.
        int customized = CustomizeCategoryConfig.getInstance().isCustomizeCate() ? 1 : 0;
        putJsonSafe(jsonObject, "custom", customized);
        putJsonSafe(jsonObject, "auto_located", auto);
        putJsonSafe(jsonObject, "cate_version", 7);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {

                    // Built with both city arguments so the categories can be parsed for that
                    // city.
                    CategoryParser parser = new CategoryParser(cityName, city);
                    listener.handle(null, parser.parseCategories(response));
                }
            }
        }, new ApiErrorListener(listener, url));

        addRequest(request);
    }

    public void getCityByIp(final EventHandler listener) {
        String url = ApiEndpoints.apiV1Url + "apps/ip2city/";
        JsonObjectRequest request = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    // The raw response object is passed on without any parsing.
                    listener.handle(null, response);
                }
            }
        }, new ApiErrorListener(listener, url));

        addRequest(request);
    }
}
