/*
 * Marker subtype of EventHandler; it declares no methods of its own.
 */
package com.belvalin.listener;

public interface ActionListener<T> extends EventHandler<T> {
}
