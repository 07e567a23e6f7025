package com.belvalin.social.impl;

import android.content.Context;

import com.belvalin.analytics2.Analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Install-attribution events, each tagged with the reader's language, sent through Analytics.
 */
public final class EventTracker {

    /**
     * The language is always put in, even when null. The channel is added only when given.
     */
    private static void send(Context context, String event, String language, String channel) {
        Map<String, Object> values = new HashMap<>();
        values.put("language", language);
        if (channel != null) {
            values.put("channel", channel);
        }
        Analytics.trackEvent(context, event, values);
    }

    /** An article was read. */
    public static void recordLanguage(Context context, String language) {
        // Changing one of these event names sends a different event.
        send(context, "read_article", language, null);
    }

    /** An article of the selected channel was read. */
    public static void recordChannel(Context context, String language, String channelId) {
        send(context, "read_channel", language, channelId);
    }

    /** An article opened from a GCM push was read. */
    public static void recordGcmLanguage(Context context, String language) {
        send(context, "read_gcm_push", language, null);
    }

    public static void logComment(Context context, String language) {
        send(context, "comment", language, null);
    }

    public static void reportAdClick(Context context, String language) {
        send(context, "ad_click", language, null);
    }

    /** A video was played. */
    public static void track(Context context, String language) {
        send(context, "play_video", language, null);
    }

    /** A list was refreshed in the given channel. */
    public static void track(Context context, String language, String channelId) {
        // Same name as the video overload. The channel argument selects "refresh_list" instead of
        // "play_video".
        send(context, "refresh_list", language, channelId);
    }

    public static void trackShare(Context context, String language) {
        send(context, "share", language, null);
    }

    /** A gallery was opened. */
    public static void trackLanguage(Context context, String language) {
        send(context, "open_gallery", language, null);
    }
}
