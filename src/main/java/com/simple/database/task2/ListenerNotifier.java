/*
 * Runnable posted to the main thread by deliverResult that passes the task's result to the
 * listener; owner is stored but not read here.
 */
package com.simple.database.task2;

import com.simple.database.listener.ResultCallback;

@SuppressWarnings("unchecked")
class ListenerNotifier implements Runnable {

    final BaseQueryTask owner;
    final ResultCallback listener;
    final Object result;

    ListenerNotifier(BaseQueryTask owner, ResultCallback listener, Object param) {
        this.owner = owner;
        this.listener = listener;
        result = param;
    }

    @Override
    public void run() {
        listener.onResult(result);
    }
}
