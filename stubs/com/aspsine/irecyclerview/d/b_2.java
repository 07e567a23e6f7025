/*
 * Stand-in for IRecyclerView's refresh listener (not served) under its obfuscated name b_2:
 * a() = onRefresh.
 */
package com.aspsine.irecyclerview.d;

public interface b_2 {
    void a();
}
