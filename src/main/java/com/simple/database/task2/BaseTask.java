package com.simple.database.task2;

/**
 * 默认task
 *
 *
 */
public abstract class BaseTask<T> extends BaseQueryTask<T> {

	/**
	 * Sets no listener, so only onPostExecute sees the result.
	 */
	public BaseTask() {
		// This constructor is deliberately empty.
	}

}
