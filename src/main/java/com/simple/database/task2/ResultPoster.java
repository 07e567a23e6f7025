/*
 * Runnable posted to the main thread that passes the transaction result to the owning task's
 * onPostExecute.
 */
package com.simple.database.task2;

@SuppressWarnings("unchecked")
class ResultPoster implements Runnable {
	final BaseQueryTask owner;
	final Object result;

	ResultPoster(BaseQueryTask owner, Object param) {
		this.owner = owner;
		result = param;
	}

	@Override
	public void run() {
		owner.onPostExecute(result);
	}
}
