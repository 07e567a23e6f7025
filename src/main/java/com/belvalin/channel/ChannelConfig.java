/*
 * Keeps one shared channel name and version, which parse overwrites in place and then returns.
 */
package com.belvalin.channel;

import android.text.TextUtils;

public class ChannelConfig {

    private final static ChannelConfig instance = new ChannelConfig();

    public static ChannelConfig getInstance() {
        return instance;
    }

    public String channel = "";
    public int version = -1;

    /**
     * Splits at the last underscore: "store_a_12" gives channel "store_a" and version 12, "store"
     * gives version -1, and an empty or null input sets channel "others" but leaves version as it
     * was.
     */
    public static ChannelConfig parse(String channels) {
        if (!TextUtils.isEmpty(channels)) {
            if (channels.contains("_")) {
                int location = channels.lastIndexOf("_");
                instance.channel = channels.substring(0, location);
                parseVersion(channels, location);
            } else {
                instance.channel = channels;
                instance.version = -1;
            }
        } else {
            instance.channel = "others";
        }
        return instance;
    }

    private static void parseVersion(String channels, int location) {
        try {
            // A trailing underscore leaves version unchanged; a non-number such as "x" throws and
            // resets it to -1.
            String versionStr = channels.substring(location + 1, channels.length());
            if (!TextUtils.isEmpty(versionStr)) {
                instance.version = Integer.valueOf(versionStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
            instance.version = -1;
        }
    }
}
