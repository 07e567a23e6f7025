/*
 * Task that removes entries from the proxy's database: doInBackground passes the key and values
 * array given to DatabaseProxy.delete on to Database.delete and yields null.
 */
package com.simple.database.task;

import com.simple.database.task2.BaseTask;

class DeleteTask<V extends Object> extends BaseTask<Void> {

    final DatabaseProxy proxy;
    final String key;
    final String[] keys;


    DeleteTask(DatabaseProxy proxy, final String key, String[] keys) {
        this.proxy = proxy;
        this.key = key;
        this.keys = keys;
    }


    protected Void deleteByKeys() {
        proxy.database.delete(key, keys);
        return null;
    }


    @Override
    protected Void doInBackground() {
        return deleteByKeys();
    }
}
