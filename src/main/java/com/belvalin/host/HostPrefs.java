package com.belvalin.host;

import android.content.Context;

public class HostPrefs {

    public static int getHostIndex(Context context) {
        return context != null ? context.getSharedPreferences("host.config", Context.MODE_PRIVATE).getInt("host_index", 0) : 0;
    }

    public static void setHostIndex(Context context, int index) {
        if (context != null) {
            context.getSharedPreferences("host.config", Context.MODE_PRIVATE).edit().putInt("host_index", index).apply();
        }
    }
}
