/*
 * Supplies the default values that ConfigManager falls back to when the package name matches no
 * other variant. Its tags have no prefix and its channel name is "origin".
 */
package com.belvalin.app.config;

public class OriginConfig implements AppConfig {
    private static final String ORIGIN = "origin";

    @Override
    public String getAppKey() {
        return "YOUR_ORIGIN_APP_KEY";
    }

    @Override
    public String getGcmTag() {
        return "gcm";
    }

    @Override
    public String getXiaomiTag() {
        return "xiaomi";
    }

    @Override
    public String getChannelName() {
        return ORIGIN;
    }

    @Override
    public String getGoogleApiKey() {
        return "YOUR_ORIGIN_GOOGLE_API_KEY";
    }
}
