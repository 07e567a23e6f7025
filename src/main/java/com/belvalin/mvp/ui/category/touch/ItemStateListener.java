package com.belvalin.mvp.ui.category.touch;

/**
 * Listener for a category item's touch state changes.
 */
public interface ItemStateListener {

    /**
     * Called when the item enters an active touch state.
     */
    void onItemSelected();

    /**
     * Called when the touch interaction on the item is cleared.
     */
    void onItemCleared();
}
