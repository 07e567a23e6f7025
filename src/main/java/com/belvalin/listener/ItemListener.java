/*
 * Marker subtype of EventHandler; implementers supply only handle.
 */
package com.belvalin.listener;

public interface ItemListener<T> extends EventHandler<T> {
}
