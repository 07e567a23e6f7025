/*
 * Value object for one appearance of a NewsItem in a list, either as a load or as an unload.
 * Equality and hashing use only the item and the unload flag, so the same item at different
 * positions counts as one impression. The dispatcher's dedup list relies on this.
 */
package com.belvalin.impression;

import com.belvalin.beans.NewsItem;

/**
 * 表示一次新闻展示事件。
 */
public class ImpressionEvent {
    public NewsItem item;
    public int position;
    public boolean unload;

    public static ImpressionEvent of(NewsItem item, int position, String type) {
        // Only the exact string unload maps to an unload event; any other string counts as load,
        // and a null type throws.
        return of(item, position, type.equals("unload"));
    }

    public static ImpressionEvent of(final NewsItem item, final int position, final boolean unload) {
        ImpressionEvent event = new ImpressionEvent();
        event.item = item;
        event.position = position;
        event.unload = unload;
        return event;
    }

    public String getType() {
        return this.unload ? "unload" : "load";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImpressionEvent that = (ImpressionEvent) o;

        if (unload != that.unload) return false;
        // Whether two items match is decided by NewsItem.equals.
        return item != null ? item.equals(that.item) : that.item == null;
    }

    @Override
    public int hashCode() {
        int result = item != null ? item.hashCode() : 0;
        result = 31 * result + (unload ? 1 : 0);
        return result;
    }
}
