/*
 * Task that stores one object together with a key and an array of keys, forwarding all three
 * unchanged to Database.saveWithKeys when doInBackground runs, then yielding null.
 */
package com.simple.database.task;

import com.simple.database.task2.BaseTask;

class SaveKeysTask<V extends Object> extends BaseTask<Void> {

    final DatabaseProxy proxy;
    final V object;
    final String key;
    final String[] keys;


    SaveKeysTask(DatabaseProxy proxy, V object, String key, String[] keys) {
        this.proxy = proxy;
        this.object = object;
        this.key = key;
        this.keys = keys;
    }


    protected Void saveWithKeys() {
        proxy.database.saveWithKeys(object, key, keys);
        return null;
    }


    @Override
    protected Void doInBackground() {
        return saveWithKeys();
    }
}
