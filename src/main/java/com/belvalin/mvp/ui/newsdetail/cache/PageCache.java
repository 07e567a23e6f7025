/*
 * A process-wide map from URL to CacheEntry, reached through a lazily created singleton. Entries
 * are stored and looked up by their url field, and resetCount zeroes the reference count of a
 * stored entry.
 */
package com.belvalin.mvp.ui.newsdetail.cache;

import java.util.HashMap;
import java.util.Map;

public final class PageCache {
   private Map entries;
   public static PageCache instance;

   private PageCache()
   {
      entries = new HashMap();
   }
   
   /**
    * The method is synchronized, so two threads calling it first cannot each create an instance.
    */
   public synchronized static PageCache getInstance() {
      if (instance == null)
         instance = new PageCache();
      return instance;
   }
   
   public CacheEntry getEntry(String url)
   {
      return (CacheEntry) entries.get(url); 
   }
   
   public void put(CacheEntry entry)
   {
      // A later entry with the same url replaces the earlier one.
      entries.put(entry.url, entry);
   }
   
   public void resetCount(String url){
      if(entries.get(url) != null){
         ((CacheEntry) entries.get(url)).refCount=0;
      }
   }
}
