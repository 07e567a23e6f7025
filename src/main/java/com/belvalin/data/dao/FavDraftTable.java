package com.belvalin.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.simple.database.dao.Database;

import org.json.JSONObject;

/**
 * Favourite and unfavourite actions made offline, kept as their JSON record in "fav_drafts" until
 * they are sent; news_id holds the record's article_id.
 */
public class FavDraftTable extends Database {

    public FavDraftTable() {
        super("fav_drafts");
    }

    /**
     * A row whose JSON can't be parsed is skipped.
     */
    protected JSONObject readDraft(Cursor c) {
        try {
            // Column 2 holds the raw_json column; a row that can't be parsed yields null.
            return new JSONObject(c.getString(2));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected void fillValues(ContentValues values, JSONObject draft) {
        // optString never returns null, so a draft without article_id or action is stored with
        // empty columns rather than failing.
        values.put("news_id", draft.optString("article_id"));
        values.put("action", draft.optString("action"));
        // The whole record is kept, so readDraft gives back the draft as it was saved.
        values.put("raw_json", draft.toString());
    }

    @Override
    protected void fillValues(ContentValues values, Object item) {
        fillValues(values, (JSONObject) item);
    }

    @Override
    protected Object readItem(Cursor c) {
        return readDraft(c);
    }
}
