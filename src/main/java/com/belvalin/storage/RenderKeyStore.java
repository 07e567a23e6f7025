/*
 * Persists impressions in the render_key table as item id, load/unload type and category. Reading
 * rebuilds a bare NewsItem with only id and channel, inside an ImpressionEvent at position 0.
 * Position is not stored and plays no part in impression equality.
 */
package com.belvalin.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvalin.beans.NewsItem;
import com.belvalin.impression.ImpressionEvent;
import com.simple.database.dao.Database;

public class RenderKeyStore extends Database {
    public RenderKeyStore() {
        super("render_key");
    }

    protected ImpressionEvent readImpression(Cursor cursor) {
        NewsItem item = NewsItem.create();
        item.id = cursor.getString(0);
        item.channel = cursor.getString(2);
        // Column 1 holds the stored type string; only unload maps back to an unload event.
        return ImpressionEvent.of(item, 0, cursor.getString(1));
    }

    protected void writeImpression(ContentValues values, ImpressionEvent event) {
        values.put("nid", event.item.id);
        values.put("render_type", event.getType());
        values.put("category", event.item.channel);
    }

    @Override protected void fillValues(ContentValues values, Object item) {
        writeImpression(values, (ImpressionEvent) item);
    }

    @Override protected Object readItem(Cursor cursor) {
        return readImpression(cursor);
    }
}
