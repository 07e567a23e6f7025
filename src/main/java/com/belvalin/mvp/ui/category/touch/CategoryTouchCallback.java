/*
 * Configures ItemTouchHelper for drag-only reordering of category rows, with swiping and
 * long-press dragging turned off. Each accepted move is passed to the adapter when it implements
 * ItemMoveListener. Holders that implement ItemStateListener are told when a drag starts and when
 * it ends.
 */
package com.belvalin.mvp.ui.category.touch;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Touch callback for reordering category items.
 */
public class CategoryTouchCallback extends ItemTouchHelper.Callback {

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int dragFlags;
        // 15 is UP|DOWN|LEFT|RIGHT (1+2+4+8). Any manager that is not a grid is cast to
        // LinearLayoutManager; there, 12 is LEFT|RIGHT (4+8) and 3 is UP|DOWN (1+2).
        if (manager instanceof GridLayoutManager || manager instanceof StaggeredGridLayoutManager) {
            // Up, down, left and right.
            dragFlags = 15;
        } else {
            // Horizontal (0): left and right; otherwise up and down.
            dragFlags = ((LinearLayoutManager)manager).getOrientation() == 0 ? 12 : 3;
        }

        // Swipe flags are 0, so rows can only be dragged.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
        //The target at 1 stays in place, and both holders must be of the same view type.
        if (targetHolder.getAdapterPosition() == 1
                || srcHolder.getItemViewType() != targetHolder.getItemViewType()) {
            // Returning false keeps the held item in place, for example a channel row dragged over
            // a title row, or onto position 1.
            return false;
        }

        // The move is reported as done even when the adapter does not listen, so the adapter must
        // implement ItemMoveListener for its data to follow the drag.
        if (recyclerView.getAdapter() instanceof ItemMoveListener) {
            ((ItemMoveListener) recyclerView.getAdapter())
                    .onItemMoved(srcHolder.getAdapterPosition(), targetHolder.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        // Nothing to do.
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Drags begin only when code calls ItemTouchHelper.startDrag on a holder.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Non-idle states, which here means dragging, notify the holder; the idle call, whose
        // holder can be null, is skipped.
        if (actionState != 0
                && viewHolder instanceof ItemStateListener) {
            ((ItemStateListener) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs when the interaction ends, so the holder can restore its normal look.
        if (viewHolder instanceof ItemStateListener) {
            ((ItemStateListener) viewHolder).onItemCleared();
        }
        super.clearView(recyclerView, viewHolder);
    }


}
