/*
 * Records which pushed news items were read in readed_push_news, one row per PushNewsItem holding
 * its news id, push id, push type and push action.
 */
package com.belvalin.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvalin.beans.push.PushNewsItem;
import com.simple.database.dao.Database;

public class ReadedPushNewsStore extends Database {
    public ReadedPushNewsStore() {
        super("readed_push_news");
    }

    /**
     * Reads the four values at positions 0 to 3, which must follow the order in which fillValues
     * writes them.
     */
    protected PushNewsItem readPushNewsItem(Cursor c) {
        PushNewsItem item = PushNewsItem.create();
        item.newsId = c.getString(0);
        item.pushId = c.getString(1);
        item.pushType = c.getString(2);
        item.pushAction = c.getString(3);

        return item;
    }

    protected void fillValues(ContentValues values, PushNewsItem item) {
        values.put("news_id", item.newsId);
        values.put("push_id", item.pushId);
        values.put("push_type", item.pushType);
        values.put("push_action", item.pushAction);
    }

    /**
     * The item must be a PushNewsItem; anything else fails the cast with a ClassCastException.
     */
    @Override
    protected void fillValues(ContentValues values, Object item) {
        fillValues(values, (PushNewsItem)item);
    }

    @Override
    protected Object readItem(Cursor c) {
        return readPushNewsItem(c);
    }
}
