package com.belvalin.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.mvp.ui.cooperation.cache.StatementCache;
import com.belvalin.mvp.ui.localnews.citycache.CityJsonCache;

import java.util.Locale;

/**
 * The app's content language (ids en, hi, ta, te, ml, kn, pa, mr) and what is kept per language:
 * the previous language, the push host and the push token that were in use before a switch.
 */
public final class LanguageManager {

    /**
     * Renaming the file or a key loses what users already saved.
     */
    private static final String PREFS = "language-config";
    private static final String KEY_LANGUAGE = "language_id";
    private static final String KEY_LAST_LANGUAGE = "last_language_id";
    private static final String KEY_PUSH_HOST = "push_host";
    private static final String KEY_LAST_TOKEN = "last_token";

    /**
     * Parallel arrays: NAMES[i] is the own name of language IDS[i]; add or remove entries in both
     * together.
     */
    private static final String[] IDS = {"en", "hi", "ta", "te", "ml", "kn", "pa", "mr"};
    private static final String[] NAMES = {"English", "हिन्दी", "தமிழ்", "తెలుగు", "മലയാളം", "ಕನ್ನಡ", "ਪੰਜਾਬੀ", "मराठी"};

    private static final LanguageManager INSTANCE = new LanguageManager();

    private LanguageManager() {
    }

    public static LanguageManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The saved language id, or "" before one was chosen. */
    public String getLanguageId(Context context) {
        return prefs(context).getString(KEY_LANGUAGE, "");
    }

    public void saveLanguageId(Context context, String language) {
        // apply() writes to disk later; reads through these preferences see the new value at once.
        prefs(context).edit().putString(KEY_LANGUAGE, language).apply();
    }

    public boolean hasLanguage(Context context) {
        return !TextUtils.isEmpty(getLanguageId(context));
    }

    /** Applies the language to the app's resources so that its strings follow it. */
    public void setLanguage(Context context, String language) {
        if (TextUtils.isEmpty(language)) {
            return;
        }
        // The id becomes the Locale's language code, with no country.
        Locale locale = new Locale(language);
        // The default locale is set too, so formatting outside these Resources follows the
        // language.
        Locale.setDefault(locale);
        // Both the given context's and the application's resources are updated, so strings read
        // through either follow the language.
        for (Resources res : new Resources[]{context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration config = res.getConfiguration();
            // The configuration is changed in place, then applied with the current display
            // metrics.
            config.locale = locale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    public boolean isCurrentLanguage(String language) {
        // Reads through the application instance; a null argument gives false.
        return getLanguageId(BelvaLinApp.getInstance()).equals(language);
    }

    private boolean is(Context context, String language) {
        // Called only with the literal ids below, so language is never null.
        return language.equals(getLanguageId(context));
    }

    public boolean isEnglish(Context context) {
        return is(context, "en");
    }

    public boolean isHindi(Context context) {
        return is(context, "hi");
    }

    public boolean isTamil(Context context) {
        return is(context, "ta");
    }

    public boolean isTelugu(Context context) {
        return is(context, "te");
    }

    public boolean isMalayalam(Context context) {
        return is(context, "ml");
    }

    public boolean isKannada(Context context) {
        return is(context, "kn");
    }

    public boolean isPunjabi(Context context) {
        return is(context, "pa");
    }

    public boolean isMarathi(Context context) {
        return is(context, "mr");
    }

    /**
     * Uses the application instance, so no context is needed.
     */
    public boolean isEnglishOrHindi() {
        Context context = BelvaLinApp.getInstance();
        return isEnglish(context) || isHindi(context);
    }

    /** A language other than English and Hindi. */
    public boolean isOtherLanguage(Context context) {
        // False before any language is chosen.
        return hasLanguage(context) && !isEnglish(context) && !isHindi(context);
    }

    /** The saved language's own name, as the language row shows it. */
    public String getLanguageName(Context context) {
        String id = getLanguageId(context);
        for (int i = 0; i < IDS.length; i++) {
            if (IDS[i].equals(id)) {
                return NAMES[i];
            }
        }
        // An unknown or empty id shows English, the first entry.
        return NAMES[0];
    }

    /** Keeps the language that was in use before a switch. */
    public void saveLastTime(Context context, String language) {
        prefs(context).edit().putString(KEY_LAST_LANGUAGE, language).apply();
    }

    public void savePushHost(Context context, String host) {
        prefs(context).edit().putString(KEY_PUSH_HOST, host).apply();
    }

    public String getPushHost(Context context) {
        // Empty until a host was saved.
        return prefs(context).getString(KEY_PUSH_HOST, "");
    }

    public void saveLastTimeToken(Context context, String token) {
        prefs(context).edit().putString(KEY_LAST_TOKEN, token).apply();
    }

    public String getLastTimeToken(Context context) {
        // Empty until a token was saved.
        return prefs(context).getString(KEY_LAST_TOKEN, "");
    }

    /** The cooperation statement belongs to the old language. */
    public void resetCooperation() {
        StatementCache.clearStatement();
    }

    /** The cached city list belongs to the old language. */
    public void resetLocalCaches() {
        CityJsonCache.refreshCache();
    }

    /** Notifications of the old language are removed. */
    public void clearNotificationsAndPush(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // cancelAll removes every notification this app shows, whatever its language.
            manager.cancelAll();
        }
    }
}
