package com.bratadex.marsdaemon;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Enables or disables the app's own components by class name.
 */
public final class PackageUtils {

    private PackageUtils() {
    }

    /**
     * Puts the component back to the state its manifest entry declares.
     */
    public static void setComponentDefault(Context context, String className) {
        // className must be the full class name of a component declared in this app's own package.
        ComponentName component = new ComponentName(context.getPackageName(), className);
        // DONT_KILL_APP leaves the running process alive while the new state takes effect.
        context.getPackageManager().setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    }
}
