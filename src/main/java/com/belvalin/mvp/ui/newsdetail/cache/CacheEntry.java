/*
 * Mutable record holding a cached page's URL, reference count, version and size.
 */
package com.belvalin.mvp.ui.newsdetail.cache;

public class CacheEntry {
    public int refCount;
    public String url;
    public int version;
    public int size;
}
