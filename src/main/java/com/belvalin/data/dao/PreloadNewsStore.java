/*
 * Caches preloaded news per category in preload_news, building on NewsTable's row mapping. Items
 * are stamped with a time on write, and a category's rows are replaced whenever a new list is
 * saved.
 */
package com.belvalin.data.dao;

import android.content.ContentValues;

import com.belvalin.beans.NewsItem;
import com.belvalin.config.DynamicConfig;
import com.belvalin.utils.CollectionUtils;

import java.util.List;

public class PreloadNewsStore extends NewsTable {
    public PreloadNewsStore() {
        super("preload_news");
    }

    /**
     * Returns at most 16 rows. The cutoff is offset minus the expiry times 1000, so offset
     * 1,000,000 with expiry 600 keeps rows whose load_ts is at least 400,000.
     */
    public List queryByCategory(String category, long offset) {
        return query("category=? and load_ts >= ? ", new String[] {
                category, String.valueOf(offset -
                DynamicConfig.getInstance().getPreloadExpiredTime() * 1000) }, null,
                String.valueOf(16));
    }

    @Override
    protected void writeNewsItem(ContentValues values, NewsItem item) {
        // A zero or negative lastSeen is set to the current time, while a time already present is
        // kept.
        if (item.lastSeen <= 0){
            item.lastSeen = System.currentTimeMillis();
        }
        super.writeNewsItem(values, item);
    }

    @Override
    protected void fillValues(ContentValues paramContentValues, Object paramObject) {
        writeNewsItem(paramContentValues, (NewsItem)paramObject);
    }

    @Override
    public void saveAll(List newsItems) {
        // Old rows are deleted using only the first item's channel, so a list that mixes
        // categories clears just one of them; an empty list deletes nothing.
        if (CollectionUtils.isNotEmpty(newsItems)){
            NewsItem newsItem = (NewsItem) newsItems.get(0);
            delete("category=?", new String[] { newsItem.channel });
        }
        super.saveAll(newsItems);
    }
}
