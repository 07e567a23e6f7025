/*
 * Emptiness checks for collections that treat null as empty; the two methods always give opposite
 * answers.
 */
package com.belvalin.utils;

import java.util.Collection;

public final class CollectionUtils {
    public static boolean isNullOrEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection collection) {
        return collection != null && collection.size() > 0;
    }
}
