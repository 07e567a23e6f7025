/*
 * Stores one timestamp per language in the "news-config" preferences file. The key is the current
 * language id followed by "timestamp", so a change of language reads a different value. init must
 * run before getInstance returns an instance.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.utils.LanguageManager;

public class NewsConfig {

    private static NewsConfig instance;
    private Context context;

    private NewsConfig() {
    }

    public static NewsConfig getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new NewsConfig();
            instance.context = context;
        }
    }

    /**
     * For a language id of "en", the key is "entimestamp".
     */
    private String getTimestampKey() {
        return LanguageManager.getInstance().getLanguageId(BelvaLinApp.getInstance()) + "timestamp";
    }

    public void setTimestamp(long timestamp) {
        getPreferences().edit().putLong(getTimestampKey(), timestamp).commit();
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences("news-config", Context.MODE_PRIVATE);
    }

    /**
     * Returns 0 when nothing is stored for the current language.
     */
    public long getTimestamp() {
        return getPreferences().getLong(getTimestampKey(), 0);
    }
}
