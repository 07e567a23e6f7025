/*
 * One-method callback taking a single T; it does not extend EventHandler.
 */
package com.belvalin.listener;

public interface ClickListener<T> {
    void onClick(T param);
}
