package com.dalriro.autoplay.adapter;

import com.dalriro.autoplay.item.AutoPlayable;

/**
 * The list data as the autoplay calculator reads it: how many rows there are and the playable of
 * a row (null when the row cannot play).
 */
public interface AutoPlayAdapter {
    int getPlayableCount();

    /**
     * Callers must handle null for rows that do not autoplay.
     */
    AutoPlayable getPlayableAt(int position);
}
