package com.belvalin.mvp.ui.category.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.beans.ChannelItem;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.category.holder.BaseCategoryViewHolder;
import com.belvalin.mvp.ui.category.holder.ChannelViewHolder;
import com.belvalin.mvp.ui.category.holder.PlainViewHolder;
import com.belvalin.mvp.ui.category.holder.TitleViewHolder;
import com.belvalin.mvp.ui.category.touch.ItemMoveListener;

import java.util.Collections;
import java.util.List;

/**
 * Channel grid of the edit screen: a title, the user's channels (type 1), a second title and the
 * other channels (type 3). A long press on one of the user's channels starts dragging and shows
 * the remove badges; while they show, a tap moves the channel to the others. A tap on another
 * channel adds it to the user's channels. The first channel ("rec") stays in place.
 */
public class ChannelAdapter extends RecyclerView.Adapter implements ItemMoveListener {

    private ItemTouchHelper touchHelper;
    private List selectedChannels;
    private List otherChannels;
    private boolean editing = false;
    private ChannelChangeListener changeListener;
    private ChannelClickListener clickListener;

    public ChannelAdapter(ItemTouchHelper touchHelper, List selectedChannels, List otherChannels) {
        this.touchHelper = touchHelper;
        this.selectedChannels = selectedChannels;
        this.otherChannels = otherChannels;
    }

    public void updateChannels(List selectedChannels, List otherChannels) {
        this.selectedChannels = selectedChannels;
        this.otherChannels = otherChannels;
        notifyDataSetChanged();
    }

    public int getSpanType(int position) {
        // Used for grid span sizes. Types 0 and 2 are the two titles.
        return getItemViewType(position);
    }

    public void setChannelChangeListener(ChannelChangeListener listener) {
        this.changeListener = listener;
    }

    public void setChannelClickListener(ChannelClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The +2 counts the two title rows.
        return selectedChannels.size() + otherChannels.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 5 user channels and 8 others: position 0 is a title, 1 to 5 are type 1, 6
        // is a title, and 7 to 14 are type 3.
        if (position == 0) {
            return 0;
        }
        if (position <= selectedChannels.size()) {
            return 1;
        }
        if (position == selectedChannels.size() + 1) {
            return 2;
        }
        return 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                return new ChannelViewHolder(inflater.inflate(R.layout.cate_channel_item, parent, false));
            case 3:
                return new PlainViewHolder(inflater.inflate(R.layout.cate_channel_plain, parent, false));
            // Covers types 0 and 2, the two titles.
            default:
                return new TitleViewHolder(inflater.inflate(R.layout.cate_channel_title, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 0 || type == 2) {
            ((BaseCategoryViewHolder) holder).bind(null, type == 0);
            return;
        }
        if (type == 1) {
            ChannelItem item = (ChannelItem) selectedChannels.get(position - 1);
            ((BaseCategoryViewHolder) holder).bind(item, editing && position != 1);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because the bound position may be stale
                    // after moves. NO_POSITION (-1) and the title both fall below 1.
                    int pos = holder.getAdapterPosition();
                    if (pos < 1) {
                        return;
                    }
                    if (editing && pos != 1) {
                        // The removed channel goes to the front of the others. Every later
                        // position shifts, hence the full refresh.
                        otherChannels.add(0, selectedChannels.remove(pos - 1));
                        notifyDataSetChanged();
                        notifyChannelChanged();
                    } else if (clickListener != null) {
                        // pos - 1 is the index in selectedChannels.
                        clickListener.onChannelClick(pos - 1);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!editing) {
                        editing = true;
                        // Refreshes positions 2 onward to show the badges. With 6 user channels,
                        // that is positions 2 to 6, a count of 5.
                        notifyItemRangeChanged(2, selectedChannels.size() - 1);
                    }
                    // A long press on the first channel still turns on editing, but never starts a
                    // drag.
                    if (holder.getAdapterPosition() != 1) {
                        touchHelper.startDrag(holder);
                    }
                    // Returning true consumes the long press, so the click does not fire as well.
                    return true;
                }
            });
        } else {
            // Index into otherChannels: the position minus the user channels and the two titles.
            ChannelItem item = (ChannelItem) otherChannels.get(position - selectedChannels.size() - 2);
            ((BaseCategoryViewHolder) holder).bind(item, false);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recomputed from the current list sizes at click time. The range check also
                    // rejects NO_POSITION and stale holders.
                    int index = holder.getAdapterPosition() - selectedChannels.size() - 2;
                    if (index < 0 || index >= otherChannels.size()) {
                        return;
                    }
                    // The added channel goes to the end of the user's channels.
                    selectedChannels.add(otherChannels.remove(index));
                    notifyDataSetChanged();
                    notifyChannelChanged();
                }
            });
        }
    }

    @Override
    public void onItemMoved(int srcPosition, int targetPosition) {
        // Only the user's channels are reordered; moves among the other channels are ignored.
        if (getItemViewType(srcPosition) != 1 || getItemViewType(targetPosition) != 1) {
            return;
        }
        // Adapter positions minus 1 give the indexes in selectedChannels.
        Collections.swap(selectedChannels, srcPosition - 1, targetPosition - 1);
        notifyItemMoved(srcPosition, targetPosition);
        notifyChannelChanged();
    }

    private void notifyChannelChanged() {
        if (changeListener != null) {
            // The adapter's own lists are passed, not copies.
            changeListener.onChannelChanged(selectedChannels, otherChannels);
        }
    }

    public interface ChannelChangeListener {
        void onChannelChanged(List selectedList, List chooseList);
    }

    public interface ChannelClickListener {
        void onChannelClick(int position);
    }
}
