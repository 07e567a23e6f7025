/*
 * Task that empties the proxy's database: doInBackground calls deleteAll on it and yields null, as
 * the Void result type requires.
 */
package com.simple.database.task;

import com.simple.database.task2.BaseTask;

class ClearTask<V extends Object> extends BaseTask<Void> {

    final DatabaseProxy proxy;


    ClearTask(DatabaseProxy proxy) {
        this.proxy = proxy;
    }


    protected Void clearDatabase() {
        proxy.database.deleteAll();
        return null;
    }


    @Override
    protected Void doInBackground() {
        return clearDatabase();
    }
}
