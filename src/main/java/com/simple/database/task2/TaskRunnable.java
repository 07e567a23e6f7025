/*
 * Work submitted by each execute method: runs the transaction, then passes its result to the
 * listener when one is set.
 */
package com.simple.database.task2;

@SuppressWarnings("unchecked")
class TaskRunnable implements Runnable {
	final BaseQueryTask owner;

	TaskRunnable(BaseQueryTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Object result = owner.runInTransaction();
		if (owner.listener != null) {
			owner.deliverResult(result, owner.listener);
		}
	}
}
