package com.simple.database.utils;

import android.database.Cursor;

import java.io.Closeable;

/**
 * Quiet close helpers: null is allowed and close errors are printed, not thrown.
 */
public final class IOUtils {

	private IOUtils() {
	}

	public static void closeCursor(Cursor cursor) {
		// The isClosed check makes a second close do nothing.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	public static void closeSilently(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				// Any exception is swallowed after printing, not only IOException.
				e.printStackTrace();
			}
		}
	}
}
