/*
 * Keeps a history of read news in readed_news. For each item it stores the id, type, template,
 * content url, a news source and click action taken from extras, a load time, the channel and the
 * tag name. Rows are read back by position in the same order.
 */
package com.belvalin.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvalin.beans.NewsItem;
import com.simple.database.dao.Database;

public class ReadedNewsStore extends Database {
    public ReadedNewsStore() {
        super("readed_news");
    }

    /**
     * Positions 0 to 8 follow the order fillValues writes, and the source and action go back into
     * extras under news_source and action.
     */
    protected NewsItem readNewsItem(Cursor c) {
        NewsItem newsItem = NewsItem.create();
        newsItem.id = c.getString(0);
        newsItem.type = c.getInt(1);
        newsItem.template = c.getString(2);
        newsItem.contentUrl = c.getString(3);
        newsItem.extras.putString("news_source", c.getString(4));
        newsItem.extras.putString("action", c.getString(5));
        newsItem.lastSeen = c.getLong(6);
        newsItem.channel = c.getString(7);

        newsItem.tagName = c.getString(8);

        return newsItem;
    }

    protected void fillValues(ContentValues values, NewsItem item) {
        values.put("nid", item.id);
        values.put("type", item.type);
        values.put("ntype", item.template);
        values.put("refresh_id", item.contentUrl);
        // Missing extras default to main for the source and to an empty string for the click
        // action when the row is written.
        values.put("source", item.extras.getString("news_source", "main"));
        values.put("click_action", item.extras.getString("action", ""));
        values.put("load_ts", item.lastSeen);
        values.put("cate", item.channel);

        values.put("ext_params",item.tagName);
    }

    @Override
    protected void fillValues(ContentValues paramContentValues, Object paramObject) {
        fillValues(paramContentValues, (NewsItem)paramObject);
    }

    @Override
    protected Object readItem(Cursor c) {
        return readNewsItem(c);
    }
}
