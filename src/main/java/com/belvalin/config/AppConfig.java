/*
 * Keeps app-wide settings in the private "config" preferences file and prepares startup state.
 * init must run first: it stores the context that every preference read and write goes through,
 * sets up the cache directories, runs the version check, and then initialises the other config
 * singletons. A few values are also held in static fields as caches that are filled on first read.
 * When the version check finds a new version with a pending update channel, it reports that to the
 * server, and the result decides whether the channel is cleared or the report is kept pending.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.User;
import com.belvalin.listener.CardListener;
import com.belvalin.mvp.ui.localnews.weather.WeatherPrefs;
import com.belvalin.mvp.ui.promotion.utils.PromotionPrefs;
import com.belvalin.mvp.ui.push.PushPreferences;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.quickread.QuickReadSettings;
import com.belvalin.social.SocialConfig;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.Logger;

import java.io.File;

public final class AppConfig {
    /**
     * In-memory copy of the stored avatar; while empty, getAnonymousUserImg reads it again from
     * preferences on each call.
     */
    private static String anonymousUserImg;
    /**
     * -1 means not loaded yet, so getFontSize reads preferences once and serves the cached value
     * after that; imageSize below works the same way.
     */
    private static int fontSize = -1;
    private static int imageSize = -1;
    /**
     * Created eagerly, but its context stays null until init, so no preference method may run
     * before init.
     */
    private static AppConfig instance = new AppConfig();
    private static String deviceUniqueId = "";
    private static User user = null;
    public Context context;
    static String advertisingId;
    /**
     * Inner, non-static helper, so it shares this instance's preferences and newAppInstalled flag.
     */
    private VersionChecker customizeConfig = new VersionChecker();

    private AppConfig() {
    }

    /**
     * Kept only in memory for the current process; checkVersion sets it when the stored version
     * differs from the running one.
     */
    private boolean newAppInstalled = false;

    /**
     * Uses the context stored by init, so it must run after context is assigned.
     */
    private void ensureDeviceUniqueId() {
        if (TextUtils.isEmpty(AppConfig.getInstance().getDeviceUniqueId())) {
            String adid = DeviceUtils.getGoogleAdId(context);
            AppConfig.getInstance().setDeviceUniqueId(adid);
        }
    }

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * Sends the update report. On a true result the channel is cleared and update_done is set to
     * false; on an error or a false or null result, update_done is set to true so the report
     * counts as still pending.
     */
    private void reportUpdate(String channel, String newVersionName, String newVersionCode) {
        // Integer.valueOf throws NumberFormatException if the version code is not a plain integer
        // string, and in that case no request is sent.
        ApiFactory.createError().checkUpdate(
                channel, newVersionName, Integer.valueOf(newVersionCode),
                new CardListener<Boolean>() {
                    @Override
                    public void handle(ApiError err, Boolean result) {
                        if (err == null) {
                            if (result != null && result) { //report success
                                setUpdateChannel("");
                                setUpdateDone(false);
                            } else {
                                setUpdateDone(true);
                            }
                        } else {
                            setUpdateDone(true);
                        }
                    }
                });
    }

    /**
     * Uses the external cache directory when storage is mounted and the directory is available,
     * and otherwise the internal cache directory. It then places "dailyreader/html" beneath it in
     * the static SocialConfig paths.
     */
    private void initCacheDirs(Context appContext) {
        String htmlRootDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (appContext.getExternalCacheDir() != null) {
                htmlRootDir = appContext.getExternalCacheDir().getPath();
            } else {
                htmlRootDir = appContext.getCacheDir().getPath();
            }
        } else {
            htmlRootDir = appContext.getCacheDir().getPath();
        }
        SocialConfig.cacheDir = htmlRootDir + File.separator + "dailyreader";
        // Resolves the path to an absolute form before htmlDir is built from it.
        SocialConfig.cacheDir = new File(SocialConfig.cacheDir).getAbsolutePath();
        SocialConfig.htmlDir = SocialConfig.cacheDir + File.separator  + "html";
        File f = new File(SocialConfig.htmlDir);
        // The result of mkdirs is not checked, so the html directory may still be missing after
        // this call.
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    private void setUpdateDone(boolean done) {
        getPreferences().edit().putBoolean("update_done", done).apply();
    }

    public boolean isNewAppInstalled() {
        return newAppInstalled;
    }

    /**
     * Wipes only the "config" file. Values already cached in the static fields stay in memory
     * until they are set again.
     */
    public void clear() {
        getPreferences().edit()
                .clear()
                .apply();
    }

    public boolean isCateActShow() {
        return getPreferences().getBoolean("cate-act-show", false);
    }

    public String getUpdateChannel() {
        return getPreferences().getString("update_channel", "");
    }

    public boolean isUpdateDone() {
        return getPreferences().getBoolean("update_done", false);
    }

    public int getOfflineNewsGroup() {
        return getPreferences().getInt("offline_newsgroup", 0);
    }

    /**
     * Writes the preference and the cache together, so later getFontSize calls skip the preference
     * read.
     */
    public void setFontSize(int size) {
        getPreferences().edit().putInt("font_size", size).apply();
        fontSize = size;
    }

    /**
     * The order matters here: context first, because every getPreferences call needs it; then
     * cache dirs and the version check; then the device id, which writes preferences; then the
     * other singletons.
     */
    public void init(Context appContext) {
        this.context = appContext;
        initCacheDirs(appContext);
        // Runs before the other configs are initialised, so it can only use this class's
        // preferences and PromotionPrefs.
        customizeConfig.checkVersion(appContext);
        ensureDeviceUniqueId(); //shared preference write
        QuickReadSettings.init(appContext);
        PushPreferences.init(context);
        DynamicConfig.init(appContext);
        WeatherPrefs.init(appContext);
        FeedbackConfig.init(appContext);
        DeepLinkConfig.init(appContext);
        RomConfig.init(appContext);
        CustomizeCategoryConfig.init(appContext);
        UserConfig.init(appContext);
        NewsConfig.init(appContext);
        PermissionConfig.init(appContext);
    }

    /**
     * u must not be null, because its id and token are read at once. The static cache and the
     * stored copy are updated together.
     */
    public void setUser(User u) {
        user = u;
        getPreferences().edit()
                .putString("device_uid", u.id)
                .putString("device_user_token", u.token)
                .apply();
    }

    public void setFirstTimeInDetail(String detail) {
        getPreferences().edit().putString("first_time_in_detail", detail).apply();
    }

    public void setRememberNet(boolean remember) {
        getPreferences().edit().putBoolean("is_remember_net", remember).apply();
    }

    public void setImageSize(int size) {
        imageSize = size;
        getPreferences().edit().putInt("image_size", size).apply();
    }

    public void setAnonymousName(String name) {
        getPreferences().edit().putString("anonymous_name", name).apply();
    }

    public void setNotifyStates(boolean enabled) {
        getPreferences().edit().putBoolean("open.notify.states", enabled).apply();
    }

    public boolean isNightMode() {
        // "mode" is stored as an int, and only the value 1 counts as night mode; a missing key
        // gives 0.
        return getPreferences().getInt("mode", 0) == 1;
    }

    /**
     * Defaults to 1 when nothing is stored. The first result is cached in the static field.
     */
    public int getFontSize() {
        SharedPreferences preferences = getPreferences();
        if (fontSize == -1) {
            fontSize = preferences.getInt("font_size", 1);
        }
        return fontSize;
    }

    public void setOfflineNewsGroup(int size) {
        getPreferences().edit().putInt("offline_newsgroup", size).apply();
    }

    public void setAnonymousUserImg(String user_img) {
        getPreferences().edit().putString("anonymous_user_img", user_img).apply();
        anonymousUserImg = user_img;
    }

    public void setShowScreenNews(boolean show) {
        getPreferences().edit().putBoolean("show_screen_news", show).apply();
    }

    /**
     * Defaults to 1. isImageSizeLarge treats the value 2 as large.
     */
    public int getImageSize() {
        if (imageSize == -1) {
            imageSize = getPreferences().getInt("image_size", 1);
        }
        return imageSize;
    }

    public void setDeviceUniqueId(String id) {
        deviceUniqueId = id;
        getPreferences().edit().putString("device_unique_id", id).apply();
    }

    public void setRegistered(boolean registered) {
        // Uses commit, so the flag is written synchronously before this returns, unlike the apply
        // writes elsewhere.
        getPreferences().edit().putBoolean("registed", registered).commit();
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
        getPreferences().edit().putString("advertising_id", advertisingId).apply();
    }

    public void setFirstEnterSetting(boolean firstEnter) {
        getPreferences().edit().putBoolean("isFirstEnterSetting", firstEnter).apply();
    }

    public boolean isImageSizeLarge() {
        return getImageSize() == 2;
    }

    public void setFetchCateTime(String time) {
        getPreferences().edit().putString("fetch_cate_time", time).apply();
    }

    public void setChoosedCate(boolean choosed) {
        getPreferences().edit().putBoolean("choosed_cate", choosed).apply();
    }

    public boolean isRememberNet() {
        return getPreferences().getBoolean("is_remember_net", false);
    }

    public void setUpdateChannel(String channel) {
        getPreferences().edit().putString("update_channel", channel).apply();
    }

    public void setNewAppInstalled(boolean isNewAppInstalled) {
        this.newAppInstalled = isNewAppInstalled;
    }

    public boolean isNotifyEnabled() { //default is notify
        return getPreferences().getBoolean("open.notify.states", true);
    }

    public void setCateActShow(boolean val) {
        getPreferences().edit().putBoolean("cate-act-show", val).apply();
    }

    public boolean isShowScreenNews() {
        return getPreferences().getBoolean("show_screen_news", true);
    }

    public String getFirstTimeInDetail() {
        return getPreferences().getString("first_time_in_detail", "");
    }

    /**
     * Looks up the file again on each call, and throws NullPointerException if init has not yet
     * set context.
     */
    public SharedPreferences getPreferences() {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public boolean isRegistered() {
        return getPreferences().getBoolean("registed", false);
    }

    public void setLaunched() {
        getPreferences().edit().putBoolean("launched", true).apply();
    }

    public boolean isLaunched() {
        return getPreferences().getBoolean("launched", false);
    }

    public void markInstalled() {
        getPreferences().edit().putBoolean("first-install", false).apply();
    }

    public boolean isFirstInstall() {
        return getPreferences().getBoolean("first-install", true);
    }

    public boolean isFirstEnterSetting() {
        return getPreferences().getBoolean("isFirstEnterSetting", true);
    }


    /**
     * Read-modify-write with no locking, so two calls at the same time can both store the same
     * count.
     */
    public void incrementOfflineShowTime() {
        int count = getPreferences().getInt("offline_show_time", 0);
        getPreferences().edit().putInt("offline_show_time", (count + 1)).apply();
    }

    public boolean hasShownOffline() {
        int count = getPreferences().getInt("offline_show_time", 0);
        return count != 0;
    }

    public void incrementBulletinShowTime() {
        int count = getPreferences().getInt("bulletin_show_time", 0);
        getPreferences().edit().putInt("bulletin_show_time", (count + 1)).apply();
    }

    /**
     * True only when the count is exactly 1. For example, after one increment it gives true, and
     * after a second increment (count 2) it gives false.
     */
    public boolean isBulletinShownOnce() {
        int count = getPreferences().getInt("bulletin_show_time", 0);
        return count == 1;
    }

    /**
     * Creates the cached User on first use. While its id is empty, it fills id and token from the
     * values setUser stored, and both default to "".
     */
    public User getUser() {
        if (user == null) {
            user = new User();
        }

        if (TextUtils.isEmpty(user.id)) {
            user.id = getPreferences().getString("device_uid", "");
            user.token = getPreferences().getString("device_user_token", "");
        }

        return user;
    }

    public String getAnonymousName() {
        return getPreferences().getString("anonymous_name", "");
    }

    public String getAnonymousUserImg() {
        if (TextUtils.isEmpty(anonymousUserImg))
            anonymousUserImg = getPreferences().getString("anonymous_user_img", "");
        return anonymousUserImg;
    }

    /**
     * Looks in three places in turn: the static cache, then the stored preference, then the Google
     * ad id from DeviceUtils. A value found by the last step is persisted through
     * setDeviceUniqueId.
     */
    public String getDeviceUniqueId() {
        if (TextUtils.isEmpty(deviceUniqueId)) {
            deviceUniqueId = getPreferences().getString("device_unique_id", "");
            if (TextUtils.isEmpty(deviceUniqueId)) {
                deviceUniqueId = DeviceUtils.getGoogleAdId(BelvaLinApp.getInstance());
                setDeviceUniqueId(deviceUniqueId);
            }
        }
        return deviceUniqueId;
    }

    /**
     * Tries the static cache, then the stored preference, then DeviceUtils. A value from the last
     * step is cached in memory but not written to preferences.
     */
    public String getAdvertisingId() {
        if (TextUtils.isEmpty(advertisingId)) {
            advertisingId = getPreferences().getString("advertising_id", "");
        }

        if (TextUtils.isEmpty(advertisingId)) {
            advertisingId = DeviceUtils.getAdvertisingId(BelvaLinApp.getInstance());
        }

        return advertisingId;
    }

    public String getFetchCateTime() {
        return getPreferences().getString("fetch_cate_time", "");
    }

    /**
     * Compares the version stored on the last launch with the running one, marks a new install
     * when they differ, and always records the current version at the end.
     */
    class VersionChecker {
        void checkVersion(Context appContext) {
            String lastVerCode = getPreferences().getString("last_version_code", "1");
            String lastVerName = getPreferences().getString("last_version_name", "1.0");
            String currVerCode = DeviceUtils.getVersionCode(appContext);
            String currVerName = DeviceUtils.getVersionName(appContext);
            // The codes and names are compared as strings, and the version counts as unchanged
            // only if both stored strings are greater than or equal to the current ones. For
            // example, a stored code "120" against a current "121" gives a negative result, which
            // goes to the new-version branch.
            if ((lastVerCode.compareTo(currVerCode) >= 0) && (lastVerName.compareTo(currVerName) >= 0)) {

                setUpdateChannel("");
            } else {
                setChoosedCate(false);
                newAppInstalled = true;
                // "1" is the default used when no version was ever stored, so fresh installs also
                // get the promotion guide, as do stored codes that sort below "114".
                if (lastVerCode.equals("1") || lastVerCode.compareTo("114") < 0) {
                    PromotionPrefs.setShouldShowPromGuide(newAppInstalled);
                }
            }
            // The unchanged-version branch has already cleared the channel, so a report can only
            // be sent after a version change.
            if (!TextUtils.isEmpty(getUpdateChannel())) {
                if (newAppInstalled || isUpdateDone()) {
                    reportUpdate(getUpdateChannel(), currVerName, currVerCode);
                }
            }
            Logger.logError("", "### isNewAppInstalled " + newAppInstalled);
            // Saving the current version means the next launch compares against this one.
            getPreferences().edit().putString("last_version_code", currVerCode).apply();
            getPreferences().edit().putString("last_version_name", currVerName).apply();
        }
    }
}
