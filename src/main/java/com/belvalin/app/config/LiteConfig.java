/*
 * Supplies the lite variant's values. ConfigManager tests for "lite" first, so any package name
 * containing it gets this config, and its tags carry a lite_ prefix.
 */
package com.belvalin.app.config;

public class LiteConfig implements AppConfig {
    public static final String LITE = "lite";

    @Override
    public String getAppKey() {
        return "YOUR_LITE_APP_KEY";
    }

    @Override
    public String getGcmTag() {
        return "lite_gcm";
    }

    @Override
    public String getXiaomiTag() {
        return "lite_xiaomi";
    }

    @Override
    public String getChannelName() {
        return LITE;
    }

    @Override
    public String getGoogleApiKey() {
        return "YOUR_LITE_GOOGLE_API_KEY";
    }
}
