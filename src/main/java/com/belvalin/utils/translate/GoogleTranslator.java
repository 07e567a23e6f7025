/*
 * Translates text through the Cloud Translation v2 REST endpoint with one blocking GET, so callers
 * must be off the main thread. translate never throws: on any exception, a non-200 status or an
 * empty parsed result, it returns the input unchanged. parseTranslation reads
 * data.translations[0].translatedText and returns an empty string when any level is missing.
 */
package com.belvalin.utils.translate;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleTranslator {

    public static String translate(String src, Language from, Language to) {
        String result = src;
        try {
            result = fetchTranslation(result, from, to);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String parseTranslation(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if(data == null) {
            return "";
        }
        JSONArray translations = data.optJSONArray("translations");
        if(translations == null || translations.length() == 0) {
            return "";
        }
        JSONObject result = translations.optJSONObject(0);
        if(result == null) {
            return "";
        }
        // optString gives an empty string for an absent key, which fetchTranslation treats as no
        // translation.
        return result.optString("translatedText");
    }

    private static String fetchTranslation(String src, Language from, Language to) throws IOException,
            JSONException {
        String queryUrl = "https://translation.googleapis.com/language/translate/v2" + buildQuery(src, from, to);
        URL url = new URL(queryUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        // Any other status skips reading and returns src as is, with no exception.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuffer buffer = new StringBuffer();
            String temp;
            // readLine drops line breaks, so the body is joined into one line before JSON parsing.
            while ((temp = reader.readLine()) != null) {
                buffer.append(temp);
            }
            reader.close();
            String parsedText = parseTranslation(new JSONObject(buffer.toString()));
            if(!TextUtils.isEmpty(parsedText)) {
                src = parsedText;
            }
        }
        return src;
    }

    private static String buildQuery(String text, Language from, Language to) {
        String query = String.format("?key=%s&source=%s&target=%s&q=%s",
                "YOUR_API_KEY",
                from.getCode(), to.getCode(), URLEncoder.encode(text));
        return query;
    }
}
