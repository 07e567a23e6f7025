/*
 * Fetches Firebase Remote Config and copies its values into DynamicConfig, PromotionPrefs and an
 * analytics user property. fetchConfig starts the fetch tied to an activity. When it completes, a
 * successful result is activated first and applyConfig then runs in every case, so a failed fetch
 * still applies the last activated values or the XML defaults. getConfig lazily builds the single
 * FirebaseRemoteConfig instance that every reader shares. applyConfig reads each key in turn and
 * fills defaults where a string is empty. It hands structured values to helpers that parse JSON,
 * comma lists or resource versions.
 */
package com.belvalin.config2;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.config.DynamicConfig;
import com.belvalin.event.ActionMessage;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.newsdetail.html.HtmlResourceDownloadTask;
import com.belvalin.mvp.ui.promotion.utils.PromotionPrefs;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.crash.FileHelper;
import com.simple.imagebrowser.utils.ImageKeyHasher;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigHelper {
    private static FirebaseRemoteConfig config;
    private static final FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();
    /**
     * Cache lifetime passed to fetch: one hour, unless getConfig finds developer mode on, which
     * sets it to zero.
     */
    private static long cacheExpirySeconds = 3600;

    public static void fetchConfig(Activity activity) {
        getConfig().fetch(cacheExpirySeconds)
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            getConfig().activateFetched();
                        }
                        applyConfig();
                    }
                });
    }

    /**
     * The js and css files are considered only when the remote version is higher than the
     * installed version code; each URL is stored in DynamicConfig right after its download starts,
     * so the next run compares against it.
     */
    private static void applyResource(String resource) throws JSONException {
        JSONObject json = new JSONObject(resource);
        String js_url = json.optString("js_url");
        String css_url = json.optString("css_url");
        int version = json.optInt("version");
        // A non-numeric version code makes parseInt throw, which applyConfig catches and prints.
        int versionCode = Integer.parseInt(DeviceUtils.getVersionCode(BelvaLinApp.getInstance()));

        if (version > versionCode) {
            HtmlResourceDownloadTask jsTask = new HtmlResourceDownloadTask(js_url, 1);
            File jsFile = jsTask.getFile();
            File jsDirectory = jsTask.getDirectory();

            if (needsDownload(js_url, DynamicConfig.getInstance().getJsUrl(), jsFile, jsDirectory)) {
                jsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                DynamicConfig.getInstance().setJsUrl(js_url);
            }

            HtmlResourceDownloadTask cssTask = new HtmlResourceDownloadTask(css_url, 2);
            File cssFile = cssTask.getFile();
            File cssDirectory = jsTask.getDirectory();

            if (needsDownload(css_url, DynamicConfig.getInstance().getCssUrl(), cssFile, cssDirectory)) {
                cssTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                DynamicConfig.getInstance().setCssUrl(css_url);
            }
        }
    }

    /**
     * Returns true when the file path lacks the hash of the stored URL, or contains it but the
     * file is missing; an empty URL or a null file or directory returns false.
     */
    private static boolean needsDownload(String url, String config, File file, File directory) {
        if (TextUtils.isEmpty(url) || directory == null || file == null) {
            return false;
        }
        if (file.getAbsolutePath().contains(ImageKeyHasher.hash(config))) {
            if (file.exists()) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    private static FirebaseRemoteConfig getConfig() {
        if (config == null) {
            config = FirebaseRemoteConfig.getInstance();
            config.setConfigSettings(settings);
            config.setDefaults(R.xml.b);
            // A zero expiry makes each fetch go to the server instead of using cached values.
            if (config.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
                cacheExpirySeconds = 0;
            }
        }
        return config;
    }

    private static void applyConfig() {
        // An empty string means neither the remote value nor the defaults set the key; then 10 is
        // used, and the same string goes to analytics and, parsed, to DynamicConfig.
        String delayTime = getConfig().getString("quickread_delay_time");
        if (TextUtils.isEmpty(delayTime)) {
            delayTime = "10";
        }
        AnalyticsEvents.setUserProperty("quickread_delay_time", delayTime);
        DynamicConfig.getInstance().setQuickReadDelay(Integer.parseInt(delayTime));

        applyStartScreen();
        applyCelebrate();
        applyHiddenOffline();

        String showAttitude = getConfig().getString("show_attitude");
        if (TextUtils.isEmpty(showAttitude)) {
            showAttitude = "false";
        }
        DynamicConfig.getInstance().setShowAttitude(Boolean.parseBoolean(showAttitude));

        String commentTips = getConfig().getString("comment_tips");
        DynamicConfig.getInstance().setCommentTips(commentTips);

        // Preload defaults to true and its expiry to 43200 when the strings are empty; a
        // non-numeric expiry makes parseInt throw out of applyConfig.
        String preload = getConfig().getString("preload");
        if (TextUtils.isEmpty(preload)) {
            preload = "true";
        }
        DynamicConfig.getInstance().setPreload(Boolean.parseBoolean(preload));

        String preloadExpiredTime = getConfig().getString("preload_expired_time");
        if (TextUtils.isEmpty(preloadExpiredTime)) {
            preloadExpiredTime = "43200";
        }
        DynamicConfig.getInstance().setPreloadExpiredTime(Integer.parseInt(preloadExpiredTime));

        String imageUrl = getConfig().getString("ad_img");
        DynamicConfig.getInstance().setAdImageUrl(imageUrl);

        // No default here: an empty string parses to false.
        String showInterest = getConfig().getString("show_interest_page");
        DynamicConfig.getInstance().setShowInterest(Boolean.parseBoolean(showInterest));

        String htmlRes = getConfig().getString("resource");
        // Resource errors, including a failed version parse, are printed and skipped, so the
        // remaining keys are still applied; the image cache is refreshed only after applyResource
        // returns normally.
        if (!TextUtils.isEmpty(htmlRes)) {
            try {
                applyResource(htmlRes);
                refreshImageCache();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Push from quick read.
        boolean pushFromQuickRead = getConfig().getBoolean("push_from_quick_read");
        DynamicConfig.getInstance().setPushFromQr(pushFromQuickRead);
        applyLockScreenDevice();
        // Push with popup.
        boolean pushWithPopup = getConfig().getBoolean("push_with_popup");
        DynamicConfig.getInstance().setPushWithPopup(pushWithPopup);

        applyNewsIn24h();

        // Promotion enable.
        boolean enable = getConfig().getBoolean("prom_switch");
        PromotionPrefs.setPromotionEnabled(enable);

        String url = getConfig().getString("prom_checkinurl");
        PromotionPrefs.setCheckinUrl(url);

        Log.e("", "### promotion enable : " + PromotionPrefs.isPromotionEnabled() + ", url : " + PromotionPrefs.getCheckinUrl());
        // Posted after both promotion values are stored, so subscribers read the new flag and the
        // new check-in URL.
        EventBus.getDefault().post(ActionMessage.ofFlag(enable));

        // Splash Ad enable.
        boolean splashAdEnable = getConfig().getBoolean("splash_ad_enable");
        DynamicConfig.getInstance().setSplashAdEnable(splashAdEnable);
        // getLong returns 0 when neither a remote value nor a default is set for the key.
        long splashWaitTime = getConfig().getLong("splash_wait_time");
        DynamicConfig.getInstance().setSplashWaitTime(splashWaitTime);
        long splashShowTime = getConfig().getLong("splash_show_time_sec");
        DynamicConfig.getInstance().setSplashShowTime(splashShowTime);
    }

    private static void refreshImageCache() {
        // Recreates the html/images cache folder only if it already exists, then calls
        // FileHelper.copyAssets for html/images.
        File cache = new File(BelvaLinApp.getInstance().getCacheDir() + "/html/images/");
        if (cache.exists()) {
            cache.delete();
            cache.mkdirs();
        }
        FileHelper.copyAssets("html/images");
    }

    private static void applyStartScreen() {
        String imageUrl = getConfig().getString("start_screen_url");
        if (TextUtils.isEmpty(imageUrl)) {
            DynamicConfig.getInstance().setImageSize("");
            DynamicConfig.getInstance().setImageUrl("");
        } else {
            // Width and height are read only when the URL changed and are stored as width-height,
            // so 720 and 1280 give 720-1280; an empty URL clears both values.
            if (!imageUrl.equals(DynamicConfig.getInstance().getImageUrl())) {
                String width = getConfig().getString("start_screen_width");
                String height = getConfig().getString("start_screen_height");
                DynamicConfig.getInstance().setImageSize(width + "-" + height);
                DynamicConfig.getInstance().setImageUrl(imageUrl);
            }
        }
    }

    private static void applyCelebrate() {
        String celebrate = getConfig().getString("celebrate");
        List<String> celebrateList = new ArrayList<>();
        if (!TextUtils.isEmpty(celebrate)) {
            // For example, celebrate = a,b gives [a, b]; an empty value stores an empty list,
            // replacing the earlier one.
            celebrateList.addAll(Arrays.asList(celebrate.split(",")));
        }
        DynamicConfig.getInstance().setCelebrate(celebrateList);
    }

    private static void applyHiddenOffline() {
        String hiddenOffline = getConfig().getString("hidden_offline");
        if (TextUtils.isEmpty(hiddenOffline)) {
            // Fallback map used when the key is empty; each key's boolean is stored, and invalid
            // JSON only prints the error, leaving stored values unchanged.
            hiddenOffline = "{\"en\":false,\"hi\":false,\"ta\":true,\"te\":true,\"ml\":true,\"kn\":true}";
        }
        try {
            JSONObject json = new JSONObject(hiddenOffline);
            Iterator keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next().toString();
                DynamicConfig.getInstance().setHiddenOffline(key, json.optBoolean(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void applyNewsIn24h() {
        String newsIn24h = getConfig().getString("news_in_24h");
        // Unlike hidden_offline there is no fallback: an empty value leaves every stored
        // news_in_24h flag as it was.
        if (!TextUtils.isEmpty(newsIn24h)) {
            try {
                JSONObject json = new JSONObject(newsIn24h);
                Iterator keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    DynamicConfig.getInstance().setNewsIn24h(key, json.optBoolean(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static void applyLockScreenDevice() {
        String lockScreenDevice = getConfig().getString("lock_screen_news_device");
        if (TextUtils.isEmpty(lockScreenDevice)) {
            lockScreenDevice = "{\"other\":false}";
        }
        try {
            JSONObject json = new JSONObject(lockScreenDevice);
            // The device brand is lower-cased and looked up as a key; when it is absent the other
            // key is used, and optBoolean gives false if that one is absent too.
            String brand = Build.BRAND.toLowerCase();
            if (json.has(brand)) {
                DynamicConfig.getInstance().setLockScreenNews(json.optBoolean(brand));
            } else {
                DynamicConfig.getInstance().setLockScreenNews(json.optBoolean("other"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
