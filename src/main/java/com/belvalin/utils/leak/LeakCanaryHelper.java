/*
 * Only in test mode, looks up a leak-testing class by name at runtime and reflectively calls its
 * static install or watch method, so the app needs no compile-time reference to it. Outside test
 * mode both methods do nothing.
 */
package com.belvalin.utils.leak;

import android.app.Application;
import android.util.Log;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.utils.helper.ToastUtils;

import java.lang.reflect.Method;

public final class LeakCanaryHelper {

    public static void setupLeakCanary(Application application) {
        if (BelvaLinApp.isTestMode()) {
            try {
                Log.e("", "### setupLeakCanary");
                Class<?> cls = Class.forName("com.simple.leakfortest.LeakCanaryForTest");
                Method installMethod = cls.getDeclaredMethod("install", Application.class);
                installMethod.setAccessible(true);
                // The null target works because install is static; the application is its only
                // argument.
                installMethod.invoke(null, application);
                
                ToastUtils.showShortToast(application, "setup leakcanary");
            } catch (Exception e) {
                Log.e("", "### leak canary error : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public static void watchObject(Object object) {
        if (BelvaLinApp.isTestMode()) {
            try {
                Class<?> cls = Class.forName("com.simple.leakfortest.LeakCanaryForTest");
                // Here the method looked up is the static watch(Object), not install.
                Method installMethod = cls.getDeclaredMethod("watch", Object.class);
                installMethod.setAccessible(true);
                installMethod.invoke(null, object);
                Log.e("", "### watched : " + object);
            } catch (Exception e) {
                Log.e("", "### watch error : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
