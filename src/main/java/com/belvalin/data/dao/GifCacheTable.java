package com.belvalin.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvalin.beans.TimedKey;
import com.simple.database.dao.Database;

import java.util.List;

/**
 * Index of cached GIF files in "gif_cache": the file path and when it was cached.
 */
public class GifCacheTable extends Database {

    public GifCacheTable() {
        super("gif_cache");
    }

    protected TimedKey readTimedKey(Cursor c) {
        // Column 0 is path and column 1 is cache_ts, in the order fillValues puts them.
        TimedKey timedKey = new TimedKey(c.getString(0));
        timedKey.timestamp = c.getLong(1);
        return timedKey;
    }

    /**
     * A key whose timestamp is not set yet is stamped with the current time.
     */
    protected void fillValues(ContentValues values, TimedKey timedKey) {
        // Zero and negative both count as unset. The stamp is written into the key itself, so the
        // caller holds the same time that was stored.
        if (timedKey.timestamp <= 0) {
            timedKey.timestamp = System.currentTimeMillis();
        }
        values.put("path", timedKey.key);
        values.put("cache_ts", timedKey.timestamp);
    }

    @Override
    protected void fillValues(ContentValues values, Object item) {
        fillValues(values, (TimedKey) item);
    }

    @Override
    protected Object readItem(Cursor c) {
        return readTimedKey(c);
    }

    /**
     * Keys cached before boundMs.
     */
    public List findExpired(long boundMs) {
        // The comparison is strict. With boundMs = now - 86400000, keys cached more than a day ago
        // match, and a key stamped exactly at the bound does not.
        return queryList("cache_ts < ?", new String[]{String.valueOf(boundMs)});
    }
}
