package com.dalriro.autoplay.calculator;

/**
 * AbstractScrollCalculator calls this when the scroll state becomes SCROLL_STATE_IDLE.
 */
public interface ScrollIdleListener {
    /**
     * Called on {@link AbsListView} state idle
     */
    void onScrollIdle();
}
