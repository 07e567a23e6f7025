package com.belvalin.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvalin.beans.NewsMedia;
import com.simple.database.dao.Database;

/**
 * Cached media (news sources) list in "medias", read by position 0 to 11.
 */
public class MediaTable extends Database {

    public MediaTable() {
        super("medias");
    }

    /**
     * Positions 0 to 11 follow the order in which fillValues puts the columns. Adding a column
     * means changing both methods together.
     */
    protected NewsMedia readMedia(Cursor c) {
        NewsMedia media = new NewsMedia();
        media.id = c.getString(0);
        media.name = c.getString(1);
        media.title = c.getString(2);
        media.iconUrl = c.getString(3);
        media.link = c.getString(4);
        media.description = c.getString(5);
        // Flags are stored as 1 or 0. Any other stored value reads as false.
        media.subscribed = c.getInt(6) == 1;
        media.hidden = c.getInt(7) == 1;
        media.mediaType = c.getInt(8);
        media.time = c.getString(9);
        media.articleTitle = c.getString(10);
        media.sortOrder = c.getInt(11);
        return media;
    }

    protected void fillValues(ContentValues values, NewsMedia media) {
        values.put("id", media.id);
        values.put("name", media.name);
        values.put("title", media.title);
        values.put("icon_url", media.iconUrl);
        values.put("link", media.link);
        values.put("description", media.description);
        // Written as 1 or 0 to match the == 1 checks in readMedia.
        values.put("subscribed", media.subscribed ? 1 : 0);
        values.put("hidden", media.hidden ? 1 : 0);
        values.put("media_type", media.mediaType);
        values.put("time", media.time);
        values.put("article_title", media.articleTitle);
        values.put("sort_order", media.sortOrder);
    }

    @Override
    protected void fillValues(ContentValues values, Object item) {
        fillValues(values, (NewsMedia) item);
    }

    @Override
    protected Object readItem(Cursor c) {
        return readMedia(c);
    }
}
