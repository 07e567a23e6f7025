package com.dalriro.autoplay.item;

import android.view.View;

/**
 * One list item as the autoplay calculator sees it: its adapter position, its item view and its
 * playable, plus whether it still has to be reported as active.
 */
public class ActiveItemState {
    /**
     * Stays -1 until set, so a fresh state is not valid.
     */
    private int position = -1;
    private View view;
    private AutoPlayable item;
    private boolean active;

    public ActiveItemState set(int position, View view, AutoPlayable item) {
        this.position = position;
        this.view = view;
        this.item = item;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public View getView() {
        return view;
    }

    public AutoPlayable getItem() {
        return item;
    }

    /** An item with a view at a real position. */
    public boolean isValid() {
        return view != null && position >= 0;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ActiveItemState)) {
            return false;
        }
        ActiveItemState other = (ActiveItemState) o;
        // Only the position and view identity count. The item and active flag are ignored, so the
        // same row in the same view equals its earlier state.
        return position == other.position && view == other.view;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal states hash alike.
        return 31 * position + (view != null ? view.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ActiveItemState{position=" + position + ", view=" + view + ", active=" + active + "}";
    }
}
