package com.belvalin.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.AppInfo;
import com.belvalin.lite.R;
import com.belvalin.push.common.PushUtils;
import com.belvalin.receiver.update.DownloadApkReceiver;
import com.belvalin.receiver.update.InstallApkReceiver;
import com.belvalin.utils.crash.FileHelper;

import java.io.File;

/**
 * State of the app's own update: where a downloaded APK lies and which version it is, whether a
 * silent (Wi-Fi, no prompt) download runs, and installing it.
 */
public final class AppUpdateManager {

    private static final String PREFS = "apk-update";
    private static final String KEY_APK_PATH = "apk_path";
    private static final String KEY_APK_VERSION = "apk_version_code";
    private static final String KEY_SILENT = "silent_download";
    /**
     * A fixed id, so a later update notification replaces the earlier one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 439041127;

    private static final AppUpdateManager INSTANCE = new AppUpdateManager();

    private AppUpdateManager() {
    }

    public static AppUpdateManager getInstance() {
        return INSTANCE;
    }

    private Context context() {
        return BelvaLinApp.getInstance();
    }

    private SharedPreferences prefs() {
        return PreferencesHelper.getPreferences(context(), PREFS);
    }

    public void saveApkPath(String path) {
        prefs().edit().putString(KEY_APK_PATH, path).apply();
    }

    public void saveDownloadedVersion(int versionCode) {
        prefs().edit().putInt(KEY_APK_VERSION, versionCode).apply();
    }

    /**
     * True when the APK of this version (or a newer one) has been downloaded and is still on disk.
     */
    public boolean hasDownloadedApk(AppInfo info) {
        String path = prefs().getString(KEY_APK_PATH, "");
        // The stored version defaults to 0 when never saved. Example: stored 57 with info 56 or 57
        // gives true; info 58 gives false.
        return info != null && !TextUtils.isEmpty(path)
                && prefs().getInt(KEY_APK_VERSION, 0) >= info.versionCode
                && FileHelper.checkFileExists(path);
    }

    public boolean isDownloadedApkUpToDate(AppInfo info) {
        return hasDownloadedApk(info);
    }

    public void installDownloadedApk() {
        installApk(prefs().getString(KEY_APK_PATH, ""));
    }

    /** Hands the APK to the system installer. */
    public void installApk(String path) {
        // An empty path or a missing file does nothing.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK is needed because the application context, not an activity, starts the
        // installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A failure to start the installer is only logged.
        try {
            context().startActivity(intent);
        } catch (Exception e) {
            Logger.logError("", "### install apk failed: " + e.getMessage());
        }
    }

    /** After the new version is installed the downloaded APK is of no more use. */
    public void clearDownloadState() {
        // Path, version and silent flag are removed together, then the whole download directory is
        // deleted.
        prefs().edit().remove(KEY_APK_PATH).remove(KEY_APK_VERSION).remove(KEY_SILENT).apply();
        File dir = FileHelper.getDownloadDir(context());
        if (dir != null && dir.exists()) {
            FileHelper.deleteRecursive(dir);
        }
    }

    /** An update marked direct with a download URL is fetched by the app; others go to the market. */
    public boolean canDownloadUpdate(AppInfo info) {
        return info != null && info.direct && !TextUtils.isEmpty(info.downloadUrl);
    }

    public boolean isSilentDownload() {
        return prefs().getBoolean(KEY_SILENT, false);
    }

    public void setSilentDownload(boolean silent) {
        prefs().edit().putBoolean(KEY_SILENT, silent).apply();
    }

    /**
     * On Wi-Fi, for an update the app can fetch itself and has not fetched yet, with no silent
     * download already running.
     */
    public boolean shouldDownloadSilently(AppInfo info) {
        // A set silent flag blocks another silent download until setSilentDownload(false) or
        // clearDownloadState clears it.
        return DeviceUtils.isWifi(context()) && canDownloadUpdate(info)
                && !hasDownloadedApk(info) && !isSilentDownload();
    }

    /** Asks DownloadApkReceiver for a silent download of this version. */
    public void startSilentDownload(AppInfo info) {
        Intent intent = new Intent(context(), DownloadApkReceiver.class);
        intent.setAction("com.download.apk");
        intent.putExtra("app_info", info);
        // The receiver gets the version info and a silent flag of true.
        intent.putExtra("silent_download", true);
        context().sendBroadcast(intent);
    }

    /**
     * Starts a silent download where one is due; false when the user has to be asked instead.
     */
    public boolean startUpdate(AppInfo info) {
        // On false the caller has to prompt the user.
        if (shouldDownloadSilently(info)) {
            startSilentDownload(info);
            return true;
        }
        return false;
    }

    /**
     * A silent download has finished: a notification offers to install it.
     */
    public void notifyUpdateAvailable(String apkPath, AppInfo info) {
        Context context = context();
        Intent intent = new Intent(context, InstallApkReceiver.class);
        intent.setAction("com.install.apk");
        intent.putExtra("app_info", info);
        // The time-stamped data makes each intent differ, so each call gets its own PendingIntent
        // instead of updating the earlier one with request code 0.
        intent.setData(Uri.parse("install://" + System.currentTimeMillis()));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // A null name leaves only the message. Otherwise the name and a space come first.
        String name = info.name == null ? "" : info.name + " ";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.av))
                .setContentText(name + context.getString(R.string.at))
                .setSmallIcon(PushUtils.getNotificationIcon())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
