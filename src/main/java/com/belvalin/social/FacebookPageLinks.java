package com.belvalin.social;

/**
 * The app's Facebook page: its id (for the Facebook app's fb://page/ link) and its web address.
 */
public final class FacebookPageLinks {
    private static final String PAGE_ID = "belvalinnews";

    public static String getPageId() {
        return PAGE_ID;
    }

    public static String getNewsSourceUrl() {
        // The mobile site address followed by the same PAGE_ID.
        return "https://m.facebook.com/" + PAGE_ID;
    }
}
