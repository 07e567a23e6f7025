/*
 * Keeps one app-wide record of the device brand and an enabled flag, with setters that return the
 * instance for chaining.
 */
package com.belvalin.app.device;

import android.os.Build;
import android.text.TextUtils;

import java.net.URLEncoder;

public class DeviceInfo {
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    private boolean enabled = false;
    private String brand = "";

    private DeviceInfo() {
        try {
            // URLEncoder turns spaces into "+", so a brand of "Foo Bar" is stored as "Foo+Bar". If
            // encoding throws, the brand stays empty.
            this.brand = URLEncoder.encode(Build.BRAND, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    public DeviceInfo setBrand(String brand) {
        this.brand = brand;
        return this;
    }

    public DeviceInfo setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getBrand() {
        // An empty or null stored brand falls back to the raw Build.BRAND with spaces replaced by
        // underscores, so "Foo Bar" becomes "Foo_Bar".
        return TextUtils.isEmpty(this.brand) ? Build.BRAND.replace(" ", "_") : this.brand;
    }
}
