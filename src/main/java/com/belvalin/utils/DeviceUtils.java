/*
 * Static helpers that read display, package, telephony and network facts from Android system
 * services. Many of them cache their first non-empty answer in a static field, so later calls skip
 * the service. resetCachedStrings clears only the operator-name and network-type caches. Failures
 * are mostly logged or swallowed and turned into defaults such as 0, "", "1.0" or "Unknown" rather
 * than thrown.
 */
package com.belvalin.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.belvalin.app.BelvaLinApp;

import java.lang.reflect.Method;
import java.util.List;

public class DeviceUtils {

    /**
     * Scales the 160 baseline by display density, so density 2.625 gives 420.
     */
    public static int getDensityDpi(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (160.0f * density);
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 is 27.5, plus
     * 0.5 is 28px.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((density * dp) + 0.5f);
    }

    /**
     * Same rounding in reverse: 100px at density 3 is about 33.3, which becomes 33dp.
     */
    public static int pxToDp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((px / density) + 0.5f);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static void hideKeyboard(Activity activity) {
        // A null or finishing activity is skipped. Without a focused view, a null window token is
        // passed.
        if (activity != null && !activity.isFinishing()) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getCurrentFocus() == null ? null : activity.getCurrentFocus().getWindowToken(), 2);
        }
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean hasPermission(Context context, String name) {
        // A null context counts as no permission, and a checkPermission result of 0 is treated as
        // granted.
        return context != null && context.getPackageManager().checkPermission(name, context.getPackageName()) == 0;
    }

    public static boolean isAppEnabled(Context context, String packageName) {
        boolean z = false;
        // False for an empty name, a null context or a package that is not installed; otherwise
        // the installed app's enabled flag.
        if (!(TextUtils.isEmpty(packageName) || context == null)) {
            try {
                z = context.getPackageManager().getApplicationInfo(packageName, 128).enabled;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return z;
    }

    public static int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            // Reads the height from a framework-internal resource by reflection. Any failure is
            // logged and gives 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            return BelvaLinApp.getInstance().getResources().getDimensionPixelSize(c.getField("status_bar_height").getInt(c.newInstance()));
        } catch (Exception e1) {
            e1.printStackTrace();
            return statusBarHeight;
        }
    }

    /**
     * Filled by the first getScreenHeight call. Later calls return that first value even if the
     * display changes.
     */
    private static int screenHeight = 0;

    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context context) {
        // Not cached, unlike the height, so the width follows the display at each call.
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    @SuppressWarnings("deprecation")
    public static int getScreenHeight(Context context) {
        if (screenHeight == 0) {
            screenHeight = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        }
        return screenHeight;
    }

    private static String networkOperatorName = "";

    /**
     * Only these two caches are cleared. Version, ids and MAC address stay cached once set.
     */
    public static void resetCachedStrings() {
        networkOperatorName = "";
        networkType = "";
    }

    static String versionName;

    public static String getVersionName(Context context) {
        // Cached once non-empty. A lookup failure returns "1.0" without caching, so the next call
        // tries again.
        if (!TextUtils.isEmpty(versionName)) {
            return versionName;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "1.0";
        }
    }

    public static boolean isXiaomi() {
        return Build.BRAND.equalsIgnoreCase("xiaomi");
    }

    static String versionCode;

    /**
     * Same pattern as getVersionName: the code is stored as a string, and a failure returns "1"
     * without caching.
     */
    public static String getVersionCode(Context context) {
        if (!TextUtils.isEmpty(versionCode)) {
            return versionCode;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            versionCode = String.valueOf(packageManager.getPackageInfo(context.getPackageName(), 0).versionCode);
            return versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return "1";
        }
    }

    private static final DeviceIdProvider idProvider = new DeviceIdProvider();

    public static String getGoogleAdId(Context context) {
        // Calls DeviceIdProvider only when LanguageManager.hasLanguage is true for this context;
        // otherwise returns "".
        if (LanguageManager.getInstance().hasLanguage(context)) {
            return idProvider.getDeviceId(context);
        }
        return "";
    }

    static String deviceId = "";

    public static String getDeviceId(Context context) {
        // Queried again while the cache is empty. A null result is stored as "", so a device with
        // no id is asked again on every call.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }
        if (deviceId == null) {
            deviceId = "";
        }
        return deviceId;
    }

    static String subscriberId = null;

    public static String getSubscriberId(Context context) {
        // Unlike getDeviceId this checks for null, so once "" is stored the telephony service is
        // not asked again.
        if (subscriberId == null) {
            subscriberId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        }
        if (subscriberId == null) {
            subscriberId = "";
        }
        return subscriberId;
    }

    static String androidId = "";

    public static String getAndroidId(Context context) {
        // A null from Settings leaves androidId null. That null is returned as is, and the lookup
        // is retried on the next call.
        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        }
        return androidId;
    }

    private static String advertisingId = "";

    public static String getAdvertisingId(Context context) {
        if (!TextUtils.isEmpty(advertisingId)) {
            return advertisingId;
        }
        try {
            // The Play services call blocks and refuses to run on the main thread. Any exception
            // is logged, and the cached value is returned, which stays empty until a success.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            advertisingId = adInfo != null ? adInfo.getId() : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return advertisingId;
    }

    private static int googlePlayServicesVersion = 0;

    public static boolean isAdvertisingIdSupported(Context pContext) {
        try {
            // Confirms the client class is present first. A missing class lands in the catch and
            // gives false.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            // Requires the installed Play services versionCode to be at least 4; 0 means the
            // package was not found.
            if (getGooglePlayServicesVersion(pContext) >= 4) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Logger.logError("", e.getLocalizedMessage());
        }
        return false;
    }

    public static int getGooglePlayServicesVersion(Context pContext) {
        // Only a non-zero version is cached, so a missing package is looked up again on every
        // call.
        if (googlePlayServicesVersion != 0) {
            return googlePlayServicesVersion;
        }
        try {
            googlePlayServicesVersion = pContext.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError("", e.getLocalizedMessage());
        }
        return googlePlayServicesVersion;
    }

    private static String cachedPlaceholder = "";

    /**
     * Returns {kind, subtype}. Both start as "Unknown", and the subtype is filled only for a
     * connected mobile network. Without the network-state permission or a ConnectivityManager, the
     * kind stays "Unknown".
     */
    public static String[] getNetworkState(Context context) {
        String[] networkType = new String[]{"Unknown", "Unknown"};
        if (context.getPackageManager().checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, context.getPackageName()) != 0) {
            networkType[0] = "Unknown";
            return networkType;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            networkType[0] = "Unknown";
            return networkType;
        }
        // The network fetched with type 1 is checked first and reported as Wi-Fi, so it wins when
        // the type 0 network is also connected.
        NetworkInfo wifiInfo = cm.getNetworkInfo(1);
        if (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
            networkType[0] = "Wi-Fi";
            return networkType;
        } else {
            NetworkInfo mobileInfo = cm.getNetworkInfo(0);
            if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) {
                networkType[0] = "2G/3G";
                networkType[1] = mobileInfo.getSubtypeName();
            }
            return networkType;
        }
    }

    public static boolean isWifi(Context context) {
        return "Wi-Fi".equals(getNetworkState(context)[0]);
    }

    public static boolean isMobileNetwork(Context context) {
        return "2G/3G".equals(getNetworkState(context)[0]);
    }

    public static boolean isNetworkConnected(Context context) {
        // Starts true, so an exception during the lookup reports connected. No active network
        // reports false.
        boolean z = true;
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (info != null) {
                z = info.isConnectedOrConnecting();
            } else {
                z = false;
            }
        } catch (Exception e) {
        }
        return z;
    }

    static String macAddress = "";

    public static String getMacAddress(Context context) {
        // Cached once non-empty. Without ACCESS_WIFI_STATE a warning is logged and the empty cache
        // is returned.
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                macAddress = wifi.getConnectionInfo().getMacAddress();
            } else {
                Log.w(TAG, "Could not get mac address.[no permission android.permission.ACCESS_WIFI_STATE");
            }
        } catch (Exception ex) {
            Log.w(TAG, "Could not get mac address." + ex.toString());
        }
        return macAddress;
    }

    public static String networkType = "";

    // Only the disconnected state is cached; connected types are returned without caching.
    public static String getNetworkType(Context context) {
        if (!TextUtils.isEmpty(networkType)) {
            return networkType;
        }
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            networkType = "unknown";
            return networkType;
        } else if (info.getType() == 1) {
            // Type 1 gives "WIFI" without caching. Types other than 0 and 1 return networkType,
            // which is still empty at that point. Type 0 is mapped by subtype below.
            return "WIFI";
        } else if (info.getType() != 0) {
            return networkType;
        } else {
            // Subtype codes are grouped into 2G, 3G and 4G labels. Any code not listed gives
            // "unknown", and none of these results is cached.
            switch (info.getSubtype()) {
                case 1:
                case 2:
                case 4:
                case 7:
                case 11:
                    return "2G";
                case 3:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 12:
                case 14:
                case 15:
                    return "3G";
                case 13:
                    return "4G";
                default:
                    return "unknown";
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    @SuppressWarnings("deprecation")
    public static double getScreenInches(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Diagonal in pixels divided by pixels per inch, taken as 160 times density. 1080x1920 at
        // density 3 gives about 2203 / 480, roughly 4.59 inches.
        return Math.sqrt(Math.pow((double) metrics.widthPixels, 2.0d) + Math.pow((double) metrics.heightPixels, 2.0d)) / ((double) (metrics.density * 160.0f));
    }

    public static boolean isYoutubeInstalled(Context pContext) {
        // True only if YouTube is installed and enabled; a missing package gives false.
        return isAppEnabled(pContext, "com.google.android.youtube");
    }

    static final String TAG = DeviceUtils.class.getSimpleName();

    /**
     * Scans running processes for the one whose pid matches this process. Returns null if the list
     * is null or no entry matches.
     */
    public static String getCurrentProcessName(Context context) {
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return null;
        }
        int i = 0;
        while (i < runningAppProcesses.size()) {
            if (android.os.Process.myPid() == runningAppProcesses.get(i).pid) {
                return runningAppProcesses.get(i).processName;
            }
            i++;
        }
        return null;
    }

    public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // Stays 0 when the theme does not resolve the action bar size attribute.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    public static void collapseStatusBar(Context context) {
        try {
            Method expand;
            Object statusbarManager = context.getSystemService("statusbar");
            // On SDK 16 and below the method is collapse, on later versions collapsePanels. It is
            // invoked by reflection on the "statusbar" service, and failures are only logged.
            if (Build.VERSION.SDK_INT <= 16) {
                expand = statusbarManager.getClass().getMethod("collapse");
            } else {
                expand = statusbarManager.getClass().getMethod("collapsePanels");
            }
            expand.invoke(statusbarManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getNetworkOperatorName(Context context) {
        // Cached once non-empty; resetCachedStrings forces a fresh lookup.
        if (TextUtils.isEmpty(networkOperatorName)) {
            networkOperatorName = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        }
        return networkOperatorName;
    }
}
