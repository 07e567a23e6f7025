package com.belvalin.mvp.ui.category.touch;

/**
 * Receives item moves from the touch callback.
 */
public interface ItemMoveListener {

    /* Called when a dragged item is moved to a new position. */
    void onItemMoved(int srcPosition, int targetPosition);
}
