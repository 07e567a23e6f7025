/*
 * Decides which visible list item should play, both when scrolling stops and while a touch scroll
 * or fling runs, and reports changes through an ItemVisibilityListener. Two ActiveItemState
 * objects carry the state: visibleState holds the candidate from the latest scan, and
 * lastActiveState holds the item last passed to onItemActivated. On idle, findActiveItem scans the
 * visible children in the scroll direction for the most visible one above 70 percent. During
 * scrolling, updateItem checks only the neighbour in the scroll direction. A change is reported as
 * a deactivation of lastActiveState, then an activation of the new candidate.
 */
package com.dalriro.autoplay.calculator;

import android.util.Log;
import android.view.View;

import com.dalriro.autoplay.item.ActiveItemState;
import com.dalriro.autoplay.item.AutoPlayable;
import com.dalriro.autoplay.adapter.AutoPlayAdapter;
import com.dalriro.autoplay.scroll.ScrollableList;

/**
 * 滚动停止时，检测当前播放的控件应该是哪个并进行播放
 */
public class ListViewItemActiveCalculator extends AbstractScrollCalculator {

    // 活跃 item 所在屏幕可视的百分比
    private static final int ACTIVE_ITEM_MINIMUM_PERCENTAGE_VISIBLE = 70;

    private final AutoPlayAdapter dataSource;
    private final ItemVisibilityListener callback;
    /**
     * Candidate from the latest scan; activateItem sets its active flag and deactivateItem clears
     * it once it has been reported.
     */
    private final ActiveItemState visibleState = new ActiveItemState();
    /**
     * Comparing this with visibleState decides whether anything needs reporting.
     */
    private final ActiveItemState lastActiveState = new ActiveItemState();

    public ListViewItemActiveCalculator(AutoPlayAdapter dataSource, ScrollableList listView) {
        this(new ForwardingItemListener(), dataSource, listView);
    }

    public ListViewItemActiveCalculator(ItemVisibilityListener callback, AutoPlayAdapter dataSource, ScrollableList listView) {
        super(listView);
        this.callback = callback;
        this.dataSource = dataSource;
    }

    @Override
    public void onScrollIdle() {
        int firstVisibleItem = scrollList.getFirstVisiblePosition();
        int lastVisibleItem = scrollList.getLastVisiblePosition();
        /** 寻找当前活跃的 item */
        findActiveItem(scrollList, firstVisibleItem, lastVisibleItem);

        // Nothing is reported when the scan found no valid item, or found the one already
        // recorded, so repeated idle events do not call onItemActivated again.
        if (visibleState.isValid() && !lastActiveState.equals(visibleState)) {
            Log.d("ListViewItemActiveCal", "onScrollStateIdle "
                    + visibleState + " " + ViewVisibilityUtils.getVisiblePercent(visibleState.getView()) + " "
                    + lastActiveState + " " + ViewVisibilityUtils.getVisiblePercent(lastActiveState.getView()));
            /** 暂停当前活跃的播放 item */
            if (lastActiveState.isActive()) {
                // Deactivate the last active element
                callback.onItemDeactivated(
                        lastActiveState.getItem(),
                        lastActiveState.getView(),
                        lastActiveState.getPosition());
            }
            /** 激活当前 item */
            deactivateItem(visibleState); // Set visibleState as last active state
        }
    }


    /**
     * Called from onScrollStateChanged only with FLING or TOUCH_SCROLL, both nonzero, so the check
     * below passes on that path.
     */
    @Override
    protected void onStateChanged(int scrollState, ScrollableList list) {
        // SCROLL_STATE_FLING 惯性滑动
        // SCROLL_STATE_TOUCH_SCROLL 触摸滑动
        // SCROLL_STATE_IDLE 停止滑动
        if (scrollState != 0) {
            /** 更新 item */
            updateItem(list, visibleState);

            // Unlike onScrollIdle, the previous item is reported as deactivated here without
            // checking its active flag.
            if (visibleState.isValid() && !lastActiveState.equals(visibleState)) {
                Log.d("ListViewItemActiveCal", "onStateTouchScroll "
                        + visibleState + " " + ViewVisibilityUtils.getVisiblePercent(visibleState.getView()) + " "
                        + lastActiveState + " " + ViewVisibilityUtils.getVisiblePercent(lastActiveState.getView()));
                callback.onItemDeactivated(
                        lastActiveState.getItem(), lastActiveState.getView(), lastActiveState.getPosition());
                deactivateItem(visibleState); // Set visibleState as last active state
            }
        }
    }

    /**
     * 寻找活跃的item
     */
    private void findActiveItem(ScrollableList scrollableList, int firstVisibleItem, int lastVisibleItem) {
        // Create the state, which depends on which direction we are scrolling
        // If scrolling up, then use the last visible position. If we are scrolling down, then use the first visible position.
        ActiveItemState currentBestActive = createItemState(scrollableList, firstVisibleItem, lastVisibleItem);
        // The starting candidate's visibility is the baseline that a scanned child must exceed to
        // replace it.
        int percentageVisible = ViewVisibilityUtils.getVisiblePercent(currentBestActive.getView());

        /** 下面的方法都用来检测 item 的活跃状态 */
        switch (scrollDirection) {
            case UP:
                scanUp(scrollableList, percentageVisible, currentBestActive);
                break;
            case DOWN:
                scanDown(scrollableList, percentageVisible, currentBestActive);
                break;
            default:
                throw new RuntimeException("not handled mScrollDirection " + scrollDirection);
        }
        // 激活当前 item
        if (currentBestActive.isValid()) {
            activateItem(currentBestActive);
        }
    }

    /**
     * Walks child views from the starting view's index down to 0, pairing each with an adapter
     * position that starts at the last visible position and decreases in step.
     */
    private void scanUp(ScrollableList list, int lastVisiblePercentage, ActiveItemState state) {
        int i = list.getLastVisiblePosition();
        int listChildIndex = list.indexOfChild(state.getView());
        int percentageDiff;
        while (listChildIndex >= 0) {
            AutoPlayable next = dataSource.getPlayableAt(i);
            View nextView = list.getChildAt(listChildIndex);
            int nextVisibility = ViewVisibilityUtils.getVisiblePercent(nextView);

            if (nextVisibility > lastVisiblePercentage && nextVisibility > ACTIVE_ITEM_MINIMUM_PERCENTAGE_VISIBLE) {
                state.set(i, nextView, next);
                percentageDiff = nextVisibility - lastVisiblePercentage;
            } else {
                percentageDiff = 0;
            }

            // Recomputed on each pass, so after the loop the flag tells whether the final
            // candidate differs from visibleState.
            state.setActive(!visibleState.equals(state));

            // Adding the difference makes the baseline equal the winner's visibility: with a
            // baseline of 40 and a child at 90, the difference is 50 and the baseline becomes 90,
            // so a later child at 80 does not win, and on a tie the child met first keeps its
            // place.
            lastVisiblePercentage += percentageDiff;
            i--;
            listChildIndex--;
        }
    }

    /**
     * Mirror of scanUp: walks forward to the last child with positions counting up from the first
     * visible position, and sets the active flag once after the loop.
     */
    private void scanDown(ScrollableList list, int firstVisiblePercentage, ActiveItemState state) {
        int i = list.getFirstVisiblePosition();
        int listChildIndex = list.indexOfChild(state.getView());
        int percentageDiff;
        while (listChildIndex < list.getChildCount()) {
            AutoPlayable next = dataSource.getPlayableAt(i);
            View nextView = list.getChildAt(listChildIndex);
            int nextVisibility = ViewVisibilityUtils.getVisiblePercent(nextView);

            if (nextVisibility > firstVisiblePercentage
                    && nextVisibility > ACTIVE_ITEM_MINIMUM_PERCENTAGE_VISIBLE) {
                state.set(i, nextView, next);
                percentageDiff = nextVisibility - firstVisiblePercentage;
            } else {
                percentageDiff = 0;
            }

            firstVisiblePercentage += percentageDiff;
            i++;
            listChildIndex++;
        }

        state.setActive(!visibleState.equals(state));
    }

    /**
     * UP starts from the last child and the last visible position (the first visible position when
     * the last is negative), while its item comes from lastVisibleItem. DOWN takes the child at
     * childCount minus the number of visible positions: for example, 6 children and positions 10
     * to 14 give index 1, paired with position 10.
     */
    private ActiveItemState createItemState(ScrollableList list, int firstVisibleItem, int lastVisibleItem) {
        ActiveItemState state;
        switch (scrollDirection) {
            case UP: {
                int i = lastVisibleItem >= 0 ? lastVisibleItem : firstVisibleItem;
                state = new ActiveItemState()
                        .set(i, list.getChildAt(list.getChildCount() - 1), dataSource.getPlayableAt(lastVisibleItem));
                break;
            }
            case DOWN:
                state = new ActiveItemState()
                        .set(firstVisibleItem, list.getChildAt(list.getChildCount() - (lastVisibleItem - firstVisibleItem + 1)), dataSource.getPlayableAt(firstVisibleItem));
                break;
            default:
                throw new RuntimeException("not handled mScrollDirection " + scrollDirection);
        }
        return state;
    }

    /**
     * Only fills visibleState and marks it active; no listener is called here.
     */
    private void activateItem(ActiveItemState newActiveState) {
        int position = newActiveState.getPosition();
        View listItemView = newActiveState.getView();
        AutoPlayable listItem = newActiveState.getItem();

        visibleState.set(position, listItemView, listItem);
        visibleState.setActive(true);
    }

    /**
     * True only when the current item is below 70 percent and the next one has reached it: 60 then
     * 75 crosses, but 75 then 90 does not.
     */
    private boolean isCrossingThreshold(int lastVisiblePercentage, int nextVisiblePercentage) {
        return lastVisiblePercentage < ACTIVE_ITEM_MINIMUM_PERCENTAGE_VISIBLE
                && nextVisiblePercentage >= ACTIVE_ITEM_MINIMUM_PERCENTAGE_VISIBLE;
    }

    /**
     * Records the item in lastActiveState, calls onItemActivated for it, then clears
     * visibleState's active flag.
     */
    private void deactivateItem(ActiveItemState visibleState) {
        int position = visibleState.getPosition();
        View listItemView = visibleState.getView();
        AutoPlayable autoPlayable = visibleState.getItem();

        lastActiveState.set(visibleState.getPosition(), visibleState.getView(), autoPlayable);

        callback.onItemActivated(autoPlayable, listItemView, position);
        visibleState.setActive(false);
    }

    /**
     * Hands the neighbour to activateItem only when the current item drops below 70 percent, the
     * neighbour reaches 70, and the neighbour is marked active.
     */
    private void updateItem(ScrollableList list, ActiveItemState visibleListItem) {
        int currentPercentage = ViewVisibilityUtils.getVisiblePercent(visibleListItem.getView());
        ActiveItemState newListItem = new ActiveItemState();

        switch (scrollDirection) {
            case UP:
                findPreviousItem(list, visibleListItem, newListItem);
                break;
            case DOWN:
                findNextItem(list, visibleListItem, newListItem);
                break;
            default:
                break;
        }

        int nextPercentage = ViewVisibilityUtils.getVisiblePercent(newListItem.getView());
        if (isCrossingThreshold(currentPercentage, nextPercentage) && newListItem.isActive()) {
            activateItem(newListItem);
        }
    }

    /**
     * Nothing is set at position 0, or when the current view is the first child or not a child at
     * all.
     */
    private void findPreviousItem(ScrollableList list, ActiveItemState visibleListItem, ActiveItemState newListItem) {
        int i = visibleListItem.getPosition() - 1;
        if (i < 0) {
            return;
        }
        int listChildIndex = list.indexOfChild(visibleListItem.getView());
        if (listChildIndex > 0) {
            View nextView = list.getChildAt(listChildIndex - 1);
            AutoPlayable next = dataSource.getPlayableAt(i);
            if (next == null) {
                Log.e("ListViewItemActiveCal", "null list item");
            }
            newListItem.set(i, nextView, next);
        }
    }

    /**
     * Stops when the next position is at or past getPlayableCount, when the current view is not a
     * child, or when no following child view exists; a null item is only logged and still stored.
     */
    private void findNextItem(ScrollableList list, ActiveItemState visibleListItem, ActiveItemState newListItem) {
        int i = visibleListItem.getPosition() + 1;
        if (i >= dataSource.getPlayableCount()) {
            return;
        }
        int listChildIndex = list.indexOfChild(visibleListItem.getView());
        if (listChildIndex < 0) {
            return;
        }
        View nextView = list.getChildAt(listChildIndex + 1);
        if (nextView != null) {
            AutoPlayable next = dataSource.getPlayableAt(i);
            if (next == null) {
                Log.e("ListViewItemActiveCal", "null list item");
            }
            newListItem.set(i, nextView, next);
        }
    }


    /**
     * Callback that is called when a list item is activated/deactivated, based on its visibility.
     */
    public interface ItemVisibilityListener {
        /**
         * Called when the item on given position is set to active (usually we want to play its content).
         *
         * @param newListItem The visible item AdapterItem object
         * @param newView     The visible item itemView
         * @param position    The visible item index in the adapters data array
         */
        void onItemActivated(AutoPlayable newListItem, View newView, int position);

        /**
         * Called when given list item is deactivated (usually we want to pause its content).
         *
         * @param oldListItem The previously visible item AdapterItem object
         * @param oldView     The previously visible item itemView
         * @param position    The previously visible item index in the adapters data array
         */
        void onItemDeactivated(AutoPlayable oldListItem, View oldView, int position);
    }
}
