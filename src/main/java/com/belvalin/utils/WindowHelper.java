package com.belvalin.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Window set-up of the splash screen.
 */
public final class WindowHelper {

    private WindowHelper() {
    }

    /**
     * The splash draws edge to edge: the status bar is made translucent over its picture.
     */
    public static void setupWindow(Activity activity) {
        // Translucent status exists from KitKat on; older systems keep their opaque bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
