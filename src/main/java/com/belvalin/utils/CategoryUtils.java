package com.belvalin.utils;

import com.belvalin.beans.ChannelItem;

import java.util.List;

/**
 * Looks categories up by key in a channel list.
 */
public final class CategoryUtils {

    private CategoryUtils() {
    }

    /**
     * Position of the channel whose key (or id) is the given category, ignoring case; -1 when the
     * list holds none.
     */
    public static int indexOfCategory(List categories, String category) {
        // A null list or key finds nothing.
        if (categories == null || category == null) {
            return -1;
        }
        for (int i = 0; i < categories.size(); i++) {
            Object item = categories.get(i);
            // Entries of other types are skipped; the first match wins.
            if (item instanceof ChannelItem) {
                ChannelItem channel = (ChannelItem) item;
                // A null key or id simply does not match, because equalsIgnoreCase(null) is false.
                if (category.equalsIgnoreCase(channel.key) || category.equalsIgnoreCase(channel.id)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
