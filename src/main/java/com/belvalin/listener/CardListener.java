/*
 * Marker subtype of EventHandler that adds no methods beyond handle.
 */
package com.belvalin.listener;

public interface CardListener<T> extends EventHandler<T> {
}
