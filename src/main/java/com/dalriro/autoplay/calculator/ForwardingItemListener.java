package com.dalriro.autoplay.calculator;

import android.view.View;

import com.dalriro.autoplay.item.AutoPlayable;

/**
 * Forwards the item activated/deactivated events to the items themself, if they are
 * {@link AutoPlayable}.
 */
public class ForwardingItemListener implements ListViewItemActiveCalculator.ItemVisibilityListener {
    @Override
    public void onItemActivated(AutoPlayable newListItem, View newView, int position) {
        // Null items are skipped, so positions without a playable item neither play nor pause.
        if (newListItem != null) {
            newListItem.onVideoPlayStarted(newView, position);
        }
    }

    @Override
    public void onItemDeactivated(AutoPlayable oldListItem, View oldView, int position) {
        if (oldListItem != null) {
            oldListItem.onVideoPlayStopped(oldView, position);
        }
    }
}
