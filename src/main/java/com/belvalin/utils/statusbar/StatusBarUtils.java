package com.belvalin.utils.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.belvalin.utils.DeviceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Colours the status bar and switches its icons to dark where the ROM allows it.
 */
public final class StatusBarUtils {

    private StatusBarUtils() {
    }

    /**
     * From Lollipop the window paints the colour; on KitKat the bar is made translucent and a
     * StatusBarView of that colour is laid under it. Older systems keep their bar.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setColorLollipop(window, color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Translucent status lets the content run under the bar; the StatusBarView below
            // supplies the colour.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            StatusBarView statusBarView = null;
            // An existing StatusBarView is reused so repeated calls do not stack views; if there
            // are several, the last one wins.
            for (int i = 0; i < decorView.getChildCount(); i++) {
                if (decorView.getChildAt(i) instanceof StatusBarView) {
                    statusBarView = (StatusBarView) decorView.getChildAt(i);
                }
            }
            if (statusBarView == null) {
                statusBarView = new StatusBarView(activity);
                // Added last to the decor view, so it is drawn over the content, and it is exactly
                // as tall as the status bar.
                decorView.addView(statusBarView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.getStatusBarHeight()));
            }
            statusBarView.setBackgroundColor(color);
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            // With no content view yet, for example before setContentView, the content is not
            // moved below the bar.
            if (content != null && content.getChildCount() > 0) {
                View root = content.getChildAt(0);
                // Pads the content below the bar, so the coloured view does not cover it.
                root.setFitsSystemWindows(true);
            }
        }
    }

    /** Same as setStatusBarColor; screens that paint their own bar call it from applyStatusBar. */
    public static void applyColor(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    /**
     * Called only from the Lollipop branch above.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void setColorLollipop(Window window, int color) {
        // A translucent status bar would hide the colour, so that flag is cleared; the window must
        // also draw the bar background for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * MIUI's own flag for dark status bar icons; returns false where the window lacks it.
     */
    public static boolean setMiuiStatusBarDarkMode(Window window, boolean dark) {
        try {
            // This class and setExtraFlags exist only on MIUI; elsewhere the lookup throws and
            // false is returned.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags(value, mask): the mask limits the change to the dark bit, and a value
            // of 0 clears it.
            extraFlagField.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            // Any failure returns false; nothing is thrown to the caller.
            return false;
        }
    }

    /**
     * Flyme's own flag for dark status bar icons; returns false where the window lacks it.
     */
    public static boolean setFlymeStatusBarDarkMode(Window window, boolean dark) {
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            // These fields exist only on Flyme and are made accessible before they are read.
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // A static field, so no instance is passed.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // Only the dark bit changes; the other bits of meizuFlags are kept.
            value = dark ? (value | bit) : (value & ~bit);
            meizuFlags.setInt(lp, value);
            // The edited attributes take effect only once they are set back on the window.
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
