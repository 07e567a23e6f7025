package com.belvalin.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvalin.beans.ChannelItem;
import com.simple.database.dao.Database;

/**
 * The channel list in "channels", read by position 0 to 4.
 */
public class ChannelTable extends Database {

    public ChannelTable() {
        super("channels");
    }

    protected ChannelItem readChannel(Cursor c) {
        ChannelItem item = new ChannelItem();
        // Read by position: the cursor's columns must come as id, name, c_key, c_order, selected.
        item.id = c.getString(0);
        item.name = c.getString(1);
        item.key = c.getString(2);
        // A NULL c_order stays null instead of being read as 0.
        item.order = c.isNull(3) ? null : c.getInt(3);
        // Stored as 1 or 0, and only 1 reads as selected.
        item.selected = c.getInt(4) == 1;
        return item;
    }

    protected void fillValues(ContentValues values, ChannelItem item) {
        values.put("id", item.id);
        values.put("name", item.name);
        values.put("c_key", item.key);
        // A null order is stored as NULL, which readChannel turns back into null.
        values.put("c_order", item.order);
        values.put("selected", item.selected ? 1 : 0);
    }

    @Override
    protected void fillValues(ContentValues values, Object item) {
        fillValues(values, (ChannelItem) item);
    }

    @Override
    protected Object readItem(Cursor c) {
        return readChannel(c);
    }
}
