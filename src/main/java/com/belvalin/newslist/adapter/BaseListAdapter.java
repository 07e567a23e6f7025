/*
 * Keeps an untyped list of rows for a RecyclerView and turns each change to it into the matching
 * insert, remove or full-refresh notification. The final onBindViewHolder looks up the row with
 * getItem and hands it to the subclass's bindItem. Subclasses therefore supply only holder
 * creation and binding, and may override getItem to shift positions.
 */
package com.belvalin.newslist.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.listener.ClickListener;
import com.belvalin.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter extends RecyclerView.Adapter {

    /**
     * Backing store for every row. getItems hands out this same list, so changes made through it
     * reach the RecyclerView only after a notify call such as refresh().
     */
    protected final List items = new ArrayList();
    protected ClickListener clickListener;

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // getItem returns null for a position outside the list, so bindItem may receive null.
        Object item = getItem(position);
        bindItem(holder, position, item);
    }

    protected abstract void bindItem(RecyclerView.ViewHolder holder, int position, Object item);

    protected void bindClickListener(RecyclerView.ViewHolder holder, final Object item) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read when the row is tapped, not when it is bound, so a
                // setClickListener call made after binding still applies. The item reported is the
                // one captured at bind time.
                if(clickListener != null) {
                    clickListener.onClick(item);
                }
            }
        });
    }

    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    public void addItemFirst(Object item) {
        if(item != null) {
            this.items.add(0, item);
            this.notifyItemRangeInserted(0, 1);
        }

    }

    public void appendItems(List newItems) {
        if(CollectionUtils.isNotEmpty(newItems)) {
            // Size is taken before addAll so the notified range starts at the first new row: 5
            // items plus 3 new gives notifyItemRangeInserted(5, 3).
            int oldSize = this.items.size();
            this.items.addAll(newItems);
            this.notifyItemRangeInserted(oldSize, newItems.size());
        }

    }

    public void removeItem(Object item) {
        // Removes only the first element equal to item, and redraws the whole list even when
        // nothing matched.
        this.items.remove(item);
        this.notifyDataSetChanged();
    }

    public void prependItems(List newItems) {
        if(CollectionUtils.isNotEmpty(newItems)) {
            this.items.addAll(0, newItems);
            this.notifyItemRangeInserted(0, newItems.size());
        }

    }

    protected View inflateView(ViewGroup parent, int layoutId) {
        // Passing parent with attachToRoot false gives the view the parent's layout params and
        // leaves attaching it to the RecyclerView.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    public Object getItem(int position) {
        return position >= 0 && position < this.items.size()?this.items.get(position):null;
    }

    public void removeItemAt(int position) {
        if(position >= 0 && position < this.items.size()) {
            this.items.remove(position);
            this.notifyItemRemoved(position);
        }

    }

    public List getItems() {
        return this.items;
    }

    public Object getLastItem() {
        return this.items.size() >= 1?this.items.get(this.items.size() - 1):null;
    }

    public Object getFirstItem() {
        return this.items.size() > 0?this.items.get(0):null;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void clearItems() {
        this.items.clear();
        this.notifyDataSetChanged();
    }

    /**
     * clear, addAll, addItems, addItemsAtTop, getTopItem, notifyChanged and refresh each delegate
     * to one of the methods above with no extra behavior.
     */
    public void clear() {
        clearItems();
    }

    public void addAll(List newItems) {
        appendItems(newItems);
    }

    public void addItems(List newItems) {
        appendItems(newItems);
    }

    public void addItemsAtTop(List newItems) {
        prependItems(newItems);
    }

    public Object getTopItem() {
        return getFirstItem();
    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

}
