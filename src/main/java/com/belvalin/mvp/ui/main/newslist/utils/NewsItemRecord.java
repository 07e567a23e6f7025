/*
 * Pairs a news item with its read record and a source string. Equality and hash code use only the
 * item's id, so two records for the same id match in sets and maps even if their read record or
 * source differ.
 */
package com.belvalin.mvp.ui.main.newslist.utils;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;

public class NewsItemRecord {
    private NewsItem newsItem;
    NewsReadRecord readRecord;

    private String source = "";

    public NewsItemRecord(NewsItem newsItem, NewsReadRecord readRecord, String source) {
        this.newsItem = newsItem;
        this.source = source;

        this.readRecord = readRecord;
    }

    public NewsItem getNewsItem() {
        return newsItem;
    }

    public NewsReadRecord getReadRecord() {
        return readRecord;
    }

    public String getSource() {
        return source;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewsItemRecord that = (NewsItemRecord) o;

        // A record with no item equals only another record with no item. A non-null item must have
        // a non-null id, since id is dereferenced here and in hashCode.
        if (newsItem != null){
            return that.newsItem != null && newsItem.id.equals(that.newsItem.id);
        }else{
            return that.newsItem == null;
        }
    }

    @Override
    public int hashCode() {
        // This agrees with equals: records with the same id hash alike, and a null item hashes to
        // 0.
        return newsItem != null ? newsItem.id.hashCode() : 0;
    }
}
