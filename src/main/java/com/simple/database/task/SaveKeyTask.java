/*
 * Task that stores one object under a key: doInBackground calls saveWithKey on the proxy's
 * database with the object and key given to DatabaseProxy.saveWithKey, then yields null.
 */
package com.simple.database.task;

import com.simple.database.task2.BaseTask;

class SaveKeyTask<V extends Object> extends BaseTask<Void> {

    final DatabaseProxy proxy;
    final V object;
    final String key;


    SaveKeyTask(DatabaseProxy proxy, V object, String key) {
        this.proxy = proxy;
        this.object = object;
        this.key = key;
    }


    protected Void saveWithKey() {
        proxy.database.saveWithKey(object, key);
        return null;
    }


    @Override
    protected Void doInBackground() {
        return saveWithKey();
    }
}
