/*
 * Keeps one NewsItem in a single shared instance; QuickReadManager stores here each offline item
 * it shows, through setNews.
 */
package com.belvalin.quickread;

import com.belvalin.beans.NewsItem;

public class CurrentNewsHolder {
    public static CurrentNewsHolder instance = new CurrentNewsHolder();
    private NewsItem news;

    public static CurrentNewsHolder getInstance() {
        return instance;
    }

    public void setNews(NewsItem news) {
        this.news = news;
    }

    public NewsItem getNews() {
        return this.news;
    }
}
