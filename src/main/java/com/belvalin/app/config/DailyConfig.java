/*
 * Supplies the daily variant's values. ConfigManager picks it only when the package name contains
 * "daily" but neither "lite" nor "autumn", and its tags carry a daily_ prefix.
 */
package com.belvalin.app.config;

public class DailyConfig implements AppConfig {
    public static final String DAILY = "daily";

    @Override
    public String getAppKey() {
        return "YOUR_DAILY_APP_KEY";
    }

    @Override
    public String getGcmTag() {
        return "daily_gcm";
    }

    @Override
    public String getXiaomiTag() {
        return "daily_xiaomi";
    }

    @Override
    public String getChannelName() {
        return DAILY;
    }

    @Override
    public String getGoogleApiKey() {
        return "YOUR_DAILY_GOOGLE_API_KEY";
    }
}
