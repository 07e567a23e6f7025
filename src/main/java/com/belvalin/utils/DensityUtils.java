package com.belvalin.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

/**
 * DeviceUtils under the name some screens use, with the few checks they add.
 */
public class DensityUtils extends DeviceUtils {

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** Google Play services are installed. */
    public static boolean hasGooglePlay(Context context) {
        // Any version above 0 counts as installed.
        return getGooglePlayServicesVersion(context) > 0;
    }

    public static boolean hasNetwork(Context context) {
        return isNetworkConnected(context);
    }

    /**
     * On a low-memory device a heavy article page waits a moment before its WebView is built, so
     * the screen opens first.
     */
    public static boolean shouldDelayWebView(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // A missing ActivityManager counts as not low on memory.
            return am != null && am.isLowRamDevice();
        }
        // Before KitKat there is no low-RAM flag, so every such device delays.
        return true;
    }
}
