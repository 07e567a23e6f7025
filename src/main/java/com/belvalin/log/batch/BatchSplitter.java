/*
 * Cuts an event list into consecutive ImpressionRange slices of at most limit items each, keeping
 * list order, with any shorter remainder as the last slice.
 */
package com.belvalin.log.batch;

import com.belvalin.event2.Event;
import com.belvalin.impression.ImpressionRange;
import com.belvalin.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BatchSplitter {

    /**
     * limit must be positive, since zero throws ArithmeticException at the division. Null or empty
     * input yields an immutable empty list. Example: 25 items with limit 10 give pages 2 and
     * remain 5, so the ranges are [0,10), [10,20) and [20,25).
     */
    public static List<ImpressionRange> split(List<Event> items, int limit) {
        List<ImpressionRange> ranges;

        if (CollectionUtils.isNullOrEmpty(items)) {
            ranges = Collections.<ImpressionRange>emptyList();
        } else {
            ranges = new ArrayList<>();

            int pages = items.size() / limit;
            int remain = items.size() % limit;

            // Fewer items than limit, e.g. 3 items with limit 10, give pages 0 and a single range
            // [0,3).
            if (pages == 0 && items.size() > 0) {
                ranges.add(ImpressionRange.of(items, 0, items.size()));
            } else {
                for (int i = 0; i < pages; ++i) {
                    ranges.add(ImpressionRange.of(items, i * limit, (i + 1) * limit));
                }
                if (remain > 0) {
                    ranges.add(ImpressionRange.of(items, pages * limit, pages * limit + remain));
                }
            }
        }

        return ranges;
    }

}
