package com.dalriro.autoplay.scroll;

import android.view.View;

/**
 * The scrolling list as the autoplay calculator reads it: the adapter positions shown and the
 * child views showing them, in layout order.
 */
public interface ScrollableList {
    int getFirstVisiblePosition();

    int getLastVisiblePosition();

    /**
     * The index is in layout order from 0, not an adapter position.
     */
    View getChildAt(int index);

    int getChildCount();

    int indexOfChild(View view);
}
