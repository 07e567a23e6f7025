/*
 * Maps the app's language id to a LanguageHost constant and passes its host to ApiEndpoints, with
 * a 3-second guard against repeated refreshes. The id comes from LanguageManager and is
 * upper-cased before the enum lookup; an empty id is treated as EN.
 */
package com.belvalin.config3;

import android.content.Context;
import android.text.TextUtils;

import com.belvalin.host.LanguageHost;
import com.belvalin.utils.LanguageManager;

public class ConfigManager {


    private static ConfigManager instance;
    private long lastCallTime = 0l;
    private boolean refreshPending = false;

    private ConfigManager() {
    }

    public static LanguageHost parseLanguage(String lang) {
        if (TextUtils.isEmpty(lang)) {
            return LanguageHost.EN;
        }
        // A name that matches no LanguageHost constant makes valueOf throw
        // IllegalArgumentException.
        return LanguageHost.valueOf(lang.toUpperCase());
    }

    public static ConfigManager getInstance() {
        // The instance is created on the first call, under the class lock.
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    private String toLanguageCode(String language) {
        return parseLanguage(language).currentHost();
    }

    // Skips a refresh requested within 3 seconds of the previous one.
    private boolean shouldSkipRefresh() {
        long curTime = System.currentTimeMillis();
        boolean shouldSkip = false;
        // Example: a refresh at 1000 ms and the next at 2500 ms differ by 1500 < 3000, so the
        // second is skipped and lastCallTime stays 1000. A call at 4200 ms then runs and records
        // 4200. Skipped calls never move the window, and the first call always runs because
        // lastCallTime starts at 0.
        if (lastCallTime > 0 && curTime - lastCallTime < 3000 && !refreshPending) {
            shouldSkip = true;
        } else {
            lastCallTime = curTime;
        }
        return shouldSkip;
    }

    public void refreshApiHost(Context context) {

        if (shouldSkipRefresh())
            return;

        String languageId = LanguageManager.getInstance().getLanguageId(context);
        LanguageHost temp = parseLanguage(languageId);

        // nextHost is stored first. ApiEndpoints.refreshApiHost then sets the base host from
        // getLanguageCode, so the host left in place is the language's current host whenever that
        // one is non-empty.
        String host = temp.nextHost();
        ApiEndpoints.setBaseHost(host);

        ApiEndpoints.refreshApiHost(context);
    }

    public void setLanguage(Context context, String host) {

        String languageId = LanguageManager.getInstance().getLanguageId(context);
        // This looks up the id directly, with no EN default for an empty id as parseLanguage has.
        LanguageHost language = LanguageHost.valueOf(languageId.toUpperCase());
        language.setHost(0, host);
    }

    public String getLanguageCode(Context context) {
        String languageId = LanguageManager.getInstance().getLanguageId(context);
        return toLanguageCode(languageId);
    }
}
