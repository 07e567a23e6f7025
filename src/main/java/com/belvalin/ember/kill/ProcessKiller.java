package com.belvalin.ember.kill;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.ember.services.EmptyService;
import com.belvalin.utils.ActivityStack;
import com.belvalin.utils.PreferencesHelper;

import java.util.List;

public final class ProcessKiller {
    private final static String TAG = ProcessKiller.class.getSimpleName();

    private ProcessKiller() {
    }

    public static final void killSelf(final Context context) {
        Log.d(TAG, "------ killSelf ------");
        sendEvent("killSelf_2");

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    ActivityStack.finishAll();
                    saveKillTime(context);
                    context.startService(new Intent(context, EmptyService.class));
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        }, 2000);
    }

    public static void sendEvent(String action) {
        Bundle arguments = new Bundle();
        arguments.putString("brand", Build.BRAND);
        arguments.putString("model", Build.MODEL);
        arguments.putInt("os_ver", Build.VERSION.SDK_INT);
        AnalyticsEvents.logEvent(action, arguments);
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        boolean isRunning = false;
        if (serviceClass != null && context != null) {
            final String packageName = context.getPackageName();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);

            if (serviceList != null) {
                for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
                    ComponentName cn = serviceInfo.service;
                    if (cn.getPackageName().equals(packageName) && serviceClass.getName().equals(cn.getClassName())) {
                        return true;
                    }
                }
            }

            Log.d(TAG, serviceClass + " isServiceRunning: " + isRunning);
        } else {
            Log.e(TAG, "isServiceRunning: serviceClass or mContext is null!");
        }
        return isRunning;
    }

    public static long getLastKillTime(Context context) {
        return PreferencesHelper.getPreferences(context, "kill_info").getLong("kill_ts", 0);
    }

    private static void saveKillTime(Context context) {
        PreferencesHelper.getPreferences(context, "kill_info").edit().putLong("kill_ts", System.currentTimeMillis()).commit();
    }
}
