/*
 * Callback that receives the value an operation produces through onResult.
 */
package com.simple.database.listener;

public interface ResultCallback<T> {


    void onResult(T result);
}
