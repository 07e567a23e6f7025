/*
 * Converts city records into CityEntry objects and offers a slug helper. parseCities walks the
 * array, skipping entries that are not objects. parseCity maps "name" to cityId and "title" to
 * cityName, and sets level 1.
 */
package com.belvalin.api.parse;

import android.text.TextUtils;

import com.belvalin.mvp.ui.localnews.CityEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityParser {

    /**
     * Spaces become hyphens, then the text is lowercased: "New York" gives "new-york"; null or
     * empty input gives an empty string.
     */
    public static String toSlug(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        text = text.replace(" ", "-");
        text = text.toLowerCase();
        return text;
    }

    public CityEntry parseCity(JSONObject json) {
        CityEntry city = new CityEntry();
        city.cityId = json.optString("name");
        city.cityName = json.optString("title");
        // sortKey is the uppercased first character of cityId, so "paris" gives "P"; it stays
        // unset when the id is empty.
        if (city.cityId.length() > 0) {
            city.sortKey = city.cityId.substring(0, 1).toUpperCase();
        }
        city.level = 1;
        return city;
    }

    public List parseCities(JSONArray jsonArray) {
        // Returns null, not an empty list, for a null or empty array.
        if (null == jsonArray || jsonArray.length() == 0) {
            return null;
        }
        List cities = new ArrayList();
        int count = jsonArray.length();
        for (int index = 0; index < count; index++) {
            JSONObject record = jsonArray.optJSONObject(index);
            if (null != record) {
                cities.add(parseCity(record));
            }
        }
        return cities;
    }
}
