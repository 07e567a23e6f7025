/*
 * Task that saves a single object through Database.save on the proxy's database when
 * doInBackground runs, yielding null.
 */
package com.simple.database.task;

import com.simple.database.task2.BaseTask;

class SaveObjectTask<V extends Object> extends BaseTask<Void> {

    final DatabaseProxy proxy;
    final V object;


    SaveObjectTask(DatabaseProxy proxy, V object) {
        this.proxy = proxy;
        this.object = object;
    }


    protected Void saveObject() {
        proxy.database.save(object);
        return null;
    }


    @Override
    protected Void doInBackground() {
        return saveObject();
    }
}
