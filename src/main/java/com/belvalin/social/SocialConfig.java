package com.belvalin.social;

/**
 * Directories of the app's html cache, set by AppConfig at start.
 */
public final class SocialConfig {
    /**
     * Both stay null until assigned. There is no default here.
     */
    public static String cacheDir;
    public static String htmlDir;
}
