/*
 * Receives a List; in NewsPreloader it carries upload results.
 */
package com.belvalin.cache;

import java.util.List;

public interface ResultCallback {
    void onResult(List items);
}
