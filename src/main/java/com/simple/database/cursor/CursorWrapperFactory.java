/*
 * Each cursor the database opens is an SQLiteCursor built from the driver, table name and query,
 * wrapped in CurrentNewsHolder before being returned.
 */
package com.simple.database.cursor;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public  class CursorWrapperFactory implements
		SQLiteDatabase.CursorFactory {
	@Override
	public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterdriver,
			String editable, SQLiteQuery query) {
		return new CurrentNewsHolder(
				new SQLiteCursor(masterdriver, editable, query));
	}
}
