/*
 * Holds the API base host and the versioned URLs built from it in static fields that other code
 * reads directly. refreshApiHost asks ConfigManager for the current language's host and stores it
 * if it is non-empty. refreshUrls then rebuilds every URL. If no host was ever stored,
 * resolveBaseHost picks one from the app language first. Once baseHost is non-empty it can only be
 * replaced by another non-empty host.
 */
package com.belvalin.config3;

import android.content.Context;
import android.text.TextUtils;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.utils.LanguageManager;

public final class ApiEndpoints {

    /**
     * Page size for list requests. ChannelRecommender raises it to 50 in its fallback cases.
     */
    public static int pageSize = 30;
    public static String apiV1Url = "";
    public static String apiV2Url = "";
    public static String apiV3Url = "";
    public static String apiV4Url = "";
    public static String apiV5Url = "";
    public static String apiV6Url = "";
    public static String apiV7Url = "";
    public static String ACCOUNT_BASE_URL = "";
    public static String BASE_URL = "";

    private static String baseHost = "";

    public static String getBaseHost() {
        return baseHost;
    }

    /**
     * Takes the base host of the current language and rebuilds the versioned urls.
     */
    public static void refreshApiHost(Context context) {

        // A null context leaves the host and all URLs as they are.
        if (null == context) {
            return;
        }

        String host = ConfigManager.getInstance().getLanguageCode(context);
        setBaseHost(host);
        refreshUrls();

    }

    public static void init(Context context) {
        refreshApiHost(context);
    }

    public static void setBaseHost(String host) {
        // Empty or null hosts are ignored, so a missing language code cannot clear a host that is
        // already set.
        if (!TextUtils.isEmpty(host)) {
            ApiEndpoints.baseHost = host;
        }
    }

    public static void refreshUrls() {

        resolveBaseHost();

        // Each URL is the host plus a version path: host "H" gives "H/v1/" through "H/v7/". If no
        // host could be resolved, the URLs are just "/v1/" and so on.
        apiV1Url = baseHost + "/v1/";
        apiV2Url = baseHost + "/v2/";
        apiV3Url = baseHost + "/v3/";
        apiV4Url = baseHost + "/v4/";
        apiV5Url = baseHost + "/v5/";
        apiV6Url = baseHost + "/v6/";
        apiV7Url = baseHost + "/v7/";
        // The account and generic base URLs both follow the v1 URL and change whenever it is
        // rebuilt.
        ACCOUNT_BASE_URL = BASE_URL = apiV1Url;

    }

    public static String getApiV1Url() {
        return apiV1Url;
    }

    private static void resolveBaseHost() {

        // An existing host always wins. The language checks below only fill an empty host, and if
        // no language matches, baseHost stays empty.
        if (!TextUtils.isEmpty(baseHost)) {
            return;
        }


        // Languages are tested in this order and the first match picks the host.
        if (LanguageManager.getInstance().isHindi(BelvaLinApp.getInstance())) {
            baseHost = "http://api.hindi.portal.example";
            return;
        }

        if (LanguageManager.getInstance().isEnglish(BelvaLinApp.getInstance())) {
            baseHost = "http://api.portal.example";
            return;
        }

        if (LanguageManager.getInstance().isTamil(BelvaLinApp.getInstance())) {
            baseHost = "http://api.tamil.portal.example";
            return;
        }

        if (LanguageManager.getInstance().isTelugu(BelvaLinApp.getInstance())) {
            baseHost = "http://api.telugu.portal.example";
            return;
        }

        if (LanguageManager.getInstance().isMalayalam(BelvaLinApp.getInstance())) {
            baseHost = "http://api.malayalam.portal.example";
            return;
        }

        if (LanguageManager.getInstance().isPunjabi(BelvaLinApp.getInstance())) {
            baseHost = "http://api.punjabi.portal.example";
            return;
        }

        if (LanguageManager.getInstance().isMarathi(BelvaLinApp.getInstance())) {
            baseHost = "http://api.marathi.portal.example";
            return;
        }

    }

}
