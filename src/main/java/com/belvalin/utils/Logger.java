package com.belvalin.utils;

import android.util.Log;

/**
 * Debug logging through android.util.Log.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String message) {
        // String.valueOf prints a null message as "null"; Log does not accept a null message.
        Log.d(tag, String.valueOf(message));
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logError(String tag, String message, Throwable throwable) {
        // The throwable's stack trace is logged after the message.
        Log.e(tag, String.valueOf(message), throwable);
    }
}
