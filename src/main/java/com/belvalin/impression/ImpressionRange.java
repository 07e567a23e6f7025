/*
 * Describes the [start, end) slice of a list, with a hit counter that marks the range ready after
 * two hits.
 */
package com.belvalin.impression;

import java.util.List;

/**
 * 表示列表中[start, end)区间的新闻。
 */
public class ImpressionRange {
    public int start;
    public int end;
    public List items;
    public int hitCount = 0;

    public static ImpressionRange of(List listView, int start, int end) {
        ImpressionRange range = new ImpressionRange();
        range.start = start;
        range.end = end;
        // subList returns a view backed by the source list. It throws IndexOutOfBoundsException if
        // start or end lies outside 0..size or start exceeds end.
        range.items = listView.subList(start, end);
        return range;
    }

    /** 命中两次及以上时视为就绪 */
    public boolean isReady() {
        return hitCount >= 2;
    }
}
