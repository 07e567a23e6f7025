/*
 * Maps Event objects to and from rows of the logs table through the Database base class, which
 * calls fillValues to write and readItem to read. Columns are read by index, so queries must
 * return them in this order: id, session id, JSON, type, serial number, host type.
 */
package com.belvalin.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvalin.event2.Event;
import com.simple.database.dao.Database;

import org.json.JSONObject;

public class EventStore extends Database {
    public EventStore() {
        super("logs");
    }

    /**
     * A failure partway, such as malformed JSON, is printed. The Event keeps the fields read so
     * far, with constructor defaults for the rest, including a freshly generated serial number.
     */
    protected Event readEvent(Cursor cursor) {
        Event event = new Event();
        event.id = cursor.getInt(0);
        try {
            event.sessionId = cursor.getString(1);
            event.data = new JSONObject(cursor.getString(2));
            event.type = cursor.getString(3);
            event.serialNum = cursor.getString(4);
            event.hostType = cursor.getInt(5);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return event;
    }

    protected void writeEvent(ContentValues values, Event event) {
        values.put("session_id", event.sessionId);
        values.put("log_json", event.getData().toString());
        values.put("type", event.type);
        values.put("serial_num", event.serialNum);
        values.put("host_type", event.hostType);
    }

    @Override protected void fillValues(ContentValues values, Object item) {
        writeEvent(values, (Event) item);
    }

    /**
     * Rows are matched by session id plus serial number, the same pair Event.equals uses, not by
     * the numeric id.
     */
    public void deleteEvent(Event event) {
        delete("session_id=? and serial_num=?", new String[]{event.sessionId, event.serialNum});
    }

    @Override protected Object readItem(Cursor cursor) {
        return readEvent(cursor);
    }
}
