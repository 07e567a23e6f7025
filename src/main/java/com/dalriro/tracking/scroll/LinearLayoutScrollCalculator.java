package com.dalriro.tracking.scroll;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalriro.autoplay.scroll.ScrollableList;

/**
 * A RecyclerView with a LinearLayoutManager seen as a ScrollableList: positions come from the
 * layout manager, child views in layout order from the layout manager too.
 */
public class LinearLayoutScrollCalculator implements ScrollableList {
    private final LinearLayoutManager layoutManager;
    private final RecyclerView recyclerView;

    public LinearLayoutScrollCalculator(LinearLayoutManager layoutManager, RecyclerView recyclerView) {
        this.layoutManager = layoutManager;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getFirstVisiblePosition() {
        // RecyclerView.NO_POSITION (-1) when no item is visible. The last position works the same
        // way.
        return layoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public int getLastVisiblePosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    @Override
    public View getChildAt(int index) {
        // Children come from the layout manager, so indices agree with getChildCount and
        // indexOfChild here.
        return layoutManager.getChildAt(index);
    }

    @Override
    public int getChildCount() {
        return layoutManager.getChildCount();
    }

    @Override
    public int indexOfChild(View view) {
        // A linear scan by identity; -1 when the view is not a child the layout manager currently
        // holds.
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            if (layoutManager.getChildAt(i) == view) {
                return i;
            }
        }
        return -1;
    }
}
