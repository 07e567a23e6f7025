/*
 * Marker subtype of EventHandler with no extra methods declared.
 */
package com.belvalin.listener;

public interface PopupListener<T> extends EventHandler<T> {
}
