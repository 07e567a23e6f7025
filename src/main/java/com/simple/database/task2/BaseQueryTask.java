/*
 * Runs doInBackground inside a transaction on the shared writable database and hands the result to
 * the main thread. execute queues onto one static thread, so such tasks run one after another;
 * executeAuto uses a two-thread pool when the holder reports non-exclusive transaction support;
 * executeNow runs on the caller's thread. TaskRunnable calls runInTransaction, which posts
 * onPostExecute through ResultPoster, then deliverResult posts the listener call through
 * ListenerNotifier.
 */
package com.simple.database.task2;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.simple.database.DatabaseHolder;
import com.simple.database.listener.ResultCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("unchecked")
public abstract class BaseQueryTask<T> {

	/**
	 * Static, so it is shared by every task instance in the process.
	 */
	private static final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
	private static final ExecutorService poolExecutor = Executors.newFixedThreadPool(2);

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * One runnable per task, so submitting the same task twice runs doInBackground twice.
	 */
	private Runnable workRunnable = new TaskRunnable(this);
	public ResultCallback listener;

	public BaseQueryTask() {
		// This constructor is deliberately empty.
	}

	public BaseQueryTask(ResultCallback listener) {
		this.listener = listener;
	}

	/**
	 * Synchronized per instance, so two submissions of one task run one after the other even on
	 * the pool.
	 */
	final synchronized T runInTransaction() {
		T result = null;
		final SQLiteDatabase db = DatabaseHolder.getInstance().getWritableDatabase();
		if (db != null && db.isOpen()) {
			try {
				if (DatabaseHolder.getInstance().supportsNonExclusiveTransaction()) {
					db.beginTransactionNonExclusive();
				} else {
					db.beginTransaction();
				}
				result = doInBackground();
				// An exception in doInBackground skips this, so endTransaction rolls back and null
				// is posted.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				// In finally, so onPostExecute is called even when doInBackground fails.
				postResult(result);
			}
		} else {
			// A missing or closed database still posts null, and the listener also receives null.
			postResult(null);
		}
		return result;
	}

	private void postResult(T result) {
		mainHandler.post(new ResultPoster(this, result));
	}

	protected void onPostExecute(T param) {
	}

	/**
	 * Posted after runInTransaction's ResultPoster on the same main-thread handler, so
	 * onPostExecute runs before the listener.
	 */
	public void deliverResult(Object result, ResultCallback listener) {
		if (listener != null) {
			mainHandler.post(new ListenerNotifier(this, listener, result));
		}
	}

	protected abstract T doInBackground();

	public void execute() {
		singleThreadExecutor.submit(workRunnable);
	}

	/**
	 * Runs the task on the calling thread, in the same transaction as execute(); onPostExecute and
	 * the listener still get the result on the main thread.
	 */
	public void executeNow() {
		workRunnable.run();
	}

	public void executeAuto() {
		if (DatabaseHolder.getInstance().supportsNonExclusiveTransaction()) {
			poolExecutor.submit(workRunnable);
		} else {
			singleThreadExecutor.submit(workRunnable);
		}
	}
}
