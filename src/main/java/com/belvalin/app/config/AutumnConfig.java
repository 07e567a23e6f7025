/*
 * Supplies the autumn variant's values. ConfigManager picks it when the package name contains
 * "autumn" but not "lite", and its channel name is that same constant.
 */
package com.belvalin.app.config;

public class AutumnConfig implements AppConfig {
    public static final String AUTUMN = "autumn";

    @Override
    public String getAppKey() {
        return "YOUR_AUTUMN_APP_KEY";
    }

    @Override
    public String getGcmTag() {
        return "autumn_gcm";
    }

    @Override
    public String getXiaomiTag() {
        return "autumn_xiaomi";
    }

    @Override
    public String getChannelName() {
        return AUTUMN;
    }

    @Override
    public String getGoogleApiKey() {
        return "YOUR_AUTUMN_GOOGLE_API_KEY";
    }
}
