/*
 * Declares the keys, push tags and channel name that each build variant supplies.
 */
package com.belvalin.app.config;

public interface AppConfig {
    public String getAppKey();

    public String getGcmTag();

    public String getXiaomiTag();

    public String getChannelName();

    public String getGoogleApiKey();
}
