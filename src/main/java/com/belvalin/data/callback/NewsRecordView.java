/*
 * Marker interface that gives ResultCallback<T> a distinct type and adds no methods.
 */
package com.belvalin.data.callback;

import com.simple.database.listener.ResultCallback;

public interface NewsRecordView<T> extends ResultCallback<T> {
}
