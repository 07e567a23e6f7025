/*
 * Base callback: handle receives an ApiError together with a T value.
 */
package com.belvalin.listener;

import com.belvalin.network.ApiError;

public interface EventHandler<T> {
    void handle(ApiError error, T object);
}
