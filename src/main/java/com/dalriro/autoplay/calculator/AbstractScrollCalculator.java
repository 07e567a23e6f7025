/*
 * Turns list scroll-state changes into calls for a subclass. Every change first refreshes the
 * scroll direction through a ScrollStateTracker; then an idle state goes to onScrollIdle and a
 * fling or touch scroll goes to onStateChanged. The direction is kept in a shared field that the
 * tracker's callback writes and that subclasses read when deciding which item is active.
 */
package com.dalriro.autoplay.calculator;

import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_FLING;
import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;

import com.dalriro.autoplay.scroll.ScrollStateTracker;
import com.dalriro.autoplay.scroll.ScrollableList;

/**
 * Scroll abstract calculator that tracks when the listView/recycleView are in {@link AbsListView#SCROLL_STATE_IDLE},
 * {@link AbsListView#SCROLL_STATE_TOUCH_SCROLL}, or {@link AbsListView#SCROLL_STATE_FLING}
 * and allows subclasses to calculate which item is active depending on the current state.
 */
public abstract class AbstractScrollCalculator implements ScrollIdleListener {

    protected final ScrollableList scrollList;
    /**
     * Starts as UP, so scans run before the tracker has reported any change assume upward
     * scrolling.
     */
    protected ScrollStateTracker.ScrollDirection scrollDirection = ScrollStateTracker.ScrollDirection.UP;

    /**
     * The tracker's callback is the only writer of scrollDirection in this class.
     */
    private final ScrollStateTracker stateTracker = new ScrollStateTracker(new ScrollStateTracker.ScrollDirectionListener() {
        @Override
        public void onScrollDirectionChanged(ScrollStateTracker.ScrollDirection direction) {
            scrollDirection = direction;
        }
    });


    public AbstractScrollCalculator(ScrollableList listView) {
        scrollList = listView;
    }


    //--------------------------------------------------------------------------------
    // ScrollListener - AbsListView
    //--------------------------------------------------------------------------------

    public void onScrollStateChanged(int scrollState) {
        // The direction is refreshed before dispatching, so the subclass handlers below already
        // see the new direction.
        int firstVisibleItem = scrollList.getFirstVisiblePosition();
        // Detect direction
        stateTracker.update(scrollList, firstVisibleItem);

        switch (scrollState) {
            case SCROLL_STATE_FLING:
            case SCROLL_STATE_TOUCH_SCROLL:
                onStateChanged(scrollState, scrollList);
                break;
            case SCROLL_STATE_IDLE:
                onScrollIdle();
                break;
            default:
                break;
        }
    }

    protected abstract void onStateChanged(int scrollState, ScrollableList scrollableList);
}
