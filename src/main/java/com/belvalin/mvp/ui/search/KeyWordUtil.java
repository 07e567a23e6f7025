/*
 * Shared static store that marks search-result titles for display only while a search screen is
 * registered. setActiveSearch registers or unregisters a screen by a long key and points
 * currentItems at that screen's list of already-processed items. highlightItem rewrites a title
 * only the first time it sees the item, converting em tags to red font tags, and stripHighlight
 * removes those tags again.
 */
package com.belvalin.mvp.ui.search;

import android.util.Log;

import com.belvalin.beans.NewsItem;
import com.belvalin.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyWordUtil {
    /**
     * The processed-items list of the most recently registered key; highlightItem reads and grows
     * it.
     */
    private static List currentItems;
    private static Map searchActivities = new HashMap();
    private static Map newsItems = new HashMap();

    public static String highlightItem(NewsItem newsItem) {
        String result = newsItem.title;
        // No rewriting happens when no screen is registered, no list exists, or the item was
        // already processed, so repeated binding of the same item returns its raw title.
        if (searchActivities.size() != 0 && currentItems != null && !currentItems.contains(newsItem)) {
            currentItems.add(newsItem);
            // A title such as ["a <em>b<\/em>"] loses its bracket-and-quote wrapper, then becomes
            // a <font color="red">b</font>; the closing tag matched is the backslash-escaped form.
            if (result.startsWith("[\"") && result.endsWith("\"]")) {
                result = result.substring(2, result.length() - 2);
            }
            result = result.replace("<em>", "<font color=\"red\">").replace("<\\/em>", "</font>");
        }
        return result;
    }

    public static String stripHighlight(String original) {
        // Closing font tags are removed only when an opening red font tag is present.
        if (original.contains("<font color=\"red\">")) {
            original = original.replace("<font color=\"red\">", "").replace("</font>", "");
        }
        return original;
    }

    public static void clearCurrentItems() {
        if (currentItems != null) {
            currentItems.clear();
        }
    }

    public static void setActiveSearch(long hashCode, boolean active) {
        Log.e("KeyWordUtil", "hasCode: " + hashCode);
        // Reuses the list already stored for this key, or starts a new one; currentItems is
        // reassigned even when the key is being unregistered.
        currentItems = (List) newsItems.get(hashCode);
        if (currentItems == null) {
            currentItems = new ArrayList();
        }

        if (active) {
            searchActivities.put(hashCode, active);
            newsItems.put(hashCode, currentItems);
        } else {
            searchActivities.remove(hashCode);
            newsItems.remove(hashCode);
        }

        Logger.logError("KeyWordUtil", "sSearchActivities: " + searchActivities.size());
        Logger.logError("KeyWordUtil", "sNewsItems: " + newsItems.size());
    }
}
