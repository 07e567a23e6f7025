/*
 * Stand-in for IRecyclerView's load-more listener (not served) under its obfuscated name a_2:
 * a() = onLoadMore.
 */
package com.aspsine.irecyclerview.d;

public interface a_2 {
    void a();
}
