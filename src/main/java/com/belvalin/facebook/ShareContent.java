package com.belvalin.facebook;

/**
 * What is shared to Facebook for a news item.
 */
public class ShareContent {
    /**
     * Fields are set directly; any left unset stays null.
     */
    public String imageUrl;
    public String title;
    public String url;
    public String description;
    public String hashtag;
    public String quote;
}
