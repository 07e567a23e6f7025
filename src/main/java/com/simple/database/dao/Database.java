/*
 * Writes go through save, which inserts with the current conflict algorithm; saveWithKey and
 * saveWithKeys try an update first and fall back to save when no row changed. Reads go through
 * query, which runs on the readable handle, turns rows into objects through readAll and readItem,
 * and closes the cursor on every path. queryList, queryAll and queryFirst are narrower forms of
 * query. Exceptions from the database are caught and printed or logged rather than rethrown, so a
 * failed read looks like an empty result and a failed write returns normally.
 */
package com.simple.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.simple.database.DatabaseHolder;
import com.simple.database.utils.IOUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Base for one table. Subclasses map entities to ContentValues in fillValues and cursor rows to
 * objects in readItem. Both database handles are fetched once, at construction.
 */
public abstract class Database {

	protected SQLiteDatabase writableDb;
	protected SQLiteDatabase readableDb;

	protected String tableName;
	/**
	 * With the default REPLACE, a save that clashes on a unique or primary key replaces the
	 * existing row instead of failing.
	 */
	protected int conflictAlgorithm = SQLiteDatabase.CONFLICT_REPLACE;
	/**
	 * Read by readAll, so changing it affects every later query made through this instance.
	 */
	private boolean distinct = false;

	public Database(String table) {
		this.tableName = table;
		writableDb = com.simple.database.DatabaseHolder.getInstance().getWritableDatabase();
		readableDb = com.simple.database.DatabaseHolder.getInstance().getReadableDatabase();
	}

	private ContentValues toContentValues(Object entity) {
		ContentValues values = new ContentValues();
		fillValues(values, entity);
		return values;
	}

	public Object queryFirst(String selection, String[] selectionArgs) {
		final List list = queryList(selection, selectionArgs);
		// Returns null both for no rows and for a failed query; all matching rows are still read,
		// so query with limit "1" reads less.
		return list.size() > 0 ? list.get(0) : null;
	}

	protected abstract void fillValues(ContentValues values, Object object);

	public void save(Object object) {
		// Overridable so subclasses can treat other entities as empty; for those nothing is
		// written.
		if (isNullEntity(object)) {
			return;
		}
		try {
			writableDb.insertWithOnConflict(tableName, null, toContentValues(object), conflictAlgorithm);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("", "### database insert error: " + e.getMessage());
		}
	}

	/**
	 * Matches on a column named id; with no matching row the object is inserted.
	 */
	public void saveWithKey(Object object, String id) {
		try {
			ContentValues values = toContentValues(object);
			// update returns the number of rows it changed; a 0 sends the object through save, so
			// a missing id becomes an insert.
			if (writableDb.update(tableName, values, "id=?", new String[]{id}) == 0) {
				save(object);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("", "### database updateWithId error : " + e.getMessage());
		}
	}

	/**
	 * Updates the rows matching where; with none the object is inserted.
	 */
	public void saveWithKeys(Object object, String where, String[] params) {
		try {
			ContentValues values = toContentValues(object);
			// A null where with null params matches every row, so every row gets the object's
			// values and no insert follows.
			if (writableDb.update(tableName, values, where, params) == 0) {
				save(object);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("", "### belvalin database update error : " + e.getMessage());
		}
	}

	public void saveAll(List data) {
		// A null list is ignored and null elements are skipped by save; each element is a separate
		// insert, with no transaction opened here.
		if (data != null) {
			Iterator iterator = data.iterator();
			while (iterator.hasNext()) {
				save(iterator.next());
			}
		}
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	protected abstract Object readItem(Cursor cursor);

	public List queryList(String selection, String[] selectionArgs) {
		return query(selection, selectionArgs, null, null);
	}

	public void setConflictAlgorithm(int conflictAlgorithm) {
		this.conflictAlgorithm = conflictAlgorithm;
	}

	protected boolean isNullEntity(Object object) {
		return object == null;
	}

	public List queryAll() {
		return queryList(null, null);
	}


	/**
	 * Rows for which readItem returns null are skipped. With distinct on, equal objects after the
	 * first are dropped, and the contains check grows quadratically with row count.
	 */
	protected List readAll(Cursor cursor) {
		List list = new ArrayList();
		while (cursor.moveToNext()) {
			Object object = readItem(cursor);
			if (object != null) {
				if (distinct) {
					// contains uses equals on the objects from readItem; if they do not override
					// it, only the same instance counts as equal and nothing is dropped.
					if (!list.contains(object)) {
						list.add(object);
					}
				} else {
					list.add(object);
				}
			}
		}
		return list;
	}

	public void delete(String whereClause, String[] whereArgs) {
		try {
			writableDb.delete(tableName, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("", "### database delete error: " + e.getMessage());
		}
	}

	public void deleteAll() {
		delete(null, null);
	}

	public List query(String selection, String[] selectionArgs, String orderBy, String limit) {
		Cursor cursor = null;
		// The empty list returned after a failure is immutable, so a caller that adds to the
		// result gets UnsupportedOperationException.
		List list = Collections.EMPTY_LIST;
		try {
			// Null columns selects all columns; orderBy and limit are passed as SQL text, for
			// example "id DESC" and "10".
			cursor = readableDb.query(tableName, null, selection, selectionArgs, null, null, orderBy, limit);
			list = readAll(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even when readItem throws, so a failed read never leaves a cursor open.
			closeQuietly(cursor);
		}
		return list;
	}

	protected void closeQuietly(Cursor cursor) {
		IOUtils.closeCursor(cursor);
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * The lock guards only this getter and returns the writable handle, not the readable one.
	 */
	public synchronized SQLiteDatabase getSqliteDatabase() {
		return writableDb;
	}

}
