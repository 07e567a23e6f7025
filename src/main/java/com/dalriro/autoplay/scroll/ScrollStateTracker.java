package com.dalriro.autoplay.scroll;

import android.view.View;

/**
 * Works out the scroll direction from one update to the next: the first visible position moving
 * back, or the first child moving down, is UP (earlier items come into view); the opposite is
 * DOWN. The listener hears only changes of direction.
 */
public class ScrollStateTracker {

    public enum ScrollDirection {
        UP, DOWN
    }

    public interface ScrollDirectionListener {
        void onScrollDirectionChanged(ScrollDirection direction);
    }

    private final ScrollDirectionListener listener;
    private ScrollDirection direction;
    /**
     * At -1 no update has happened yet, so the first update only records the position and offset.
     */
    private int lastFirstVisibleItem = -1;
    private int lastTop;

    public ScrollStateTracker(ScrollDirectionListener listener) {
        this.listener = listener;
    }

    public void update(ScrollableList list, int firstVisibleItem) {
        View first = list.getChildAt(0);
        // An empty list counts as top 0.
        int top = first == null ? 0 : first.getTop();
        if (lastFirstVisibleItem >= 0) {
            if (firstVisibleItem == lastFirstVisibleItem) {
                // The same first item with a larger top means the content moved down, which is UP.
                if (top > lastTop) {
                    changeDirection(ScrollDirection.UP);
                } else if (top < lastTop) {
                    changeDirection(ScrollDirection.DOWN);
                }
            } else if (firstVisibleItem < lastFirstVisibleItem) {
                changeDirection(ScrollDirection.UP);
            } else {
                changeDirection(ScrollDirection.DOWN);
            }
        }
        lastFirstVisibleItem = firstVisibleItem;
        lastTop = top;
    }

    private void changeDirection(ScrollDirection newDirection) {
        // Repeating the current direction is not reported, and equal tops change nothing.
        if (direction != newDirection) {
            direction = newDirection;
            if (listener != null) {
                listener.onScrollDirectionChanged(newDirection);
            }
        }
    }
}
