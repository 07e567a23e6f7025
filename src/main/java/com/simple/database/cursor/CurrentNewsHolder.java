package com.simple.database.cursor;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * The cursor CursorWrapperFactory hands out: a plain wrapper over the SQLite cursor.
 */
public class CurrentNewsHolder extends CursorWrapper {

    /**
     * Closing this holder closes the wrapped cursor too.
     */
    public CurrentNewsHolder(Cursor cursor) {
        super(cursor);
    }
}
