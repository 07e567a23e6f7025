package com.belvalin.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvalin.beans.CateRefresh;
import com.simple.database.dao.Database;

/**
 * Last refresh time of each category in "cate_refresh"; one row per language and category, a new
 * save replaces the old one.
 */
public class CateRefreshTable extends Database {

    public CateRefreshTable() {
        super("cate_refresh");
    }

    protected CateRefresh readRefresh(Cursor c) {
        CateRefresh item = new CateRefresh();
        // Read by position: the cursor's columns must come as cate_name, lang, refresh_time.
        item.cateName = c.getString(0);
        item.lang = c.getString(1);
        item.refreshTime = c.getLong(2);
        return item;
    }

    protected void fillValues(ContentValues values, CateRefresh item) {
        values.put("cate_name", item.cateName);
        values.put("lang", item.lang);
        // Stored as a long, in milliseconds.
        values.put("refresh_time", item.refreshTime);
    }

    @Override
    protected void fillValues(ContentValues values, Object item) {
        fillValues(values, (CateRefresh) item);
    }

    @Override
    protected Object readItem(Cursor c) {
        return readRefresh(c);
    }
}
