/*
 * Base list adapter that keeps its items in one list and uses the view holder pattern: getView
 * creates a holder only when there is no view to reuse, stores it as the view's tag, and binds the
 * item on every call. Subclasses supply holder creation and binding.
 */
package com.belvalin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvalin.ui.holder.text.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemAdapter<T> extends BaseAdapter
{
    /**
     * Raw list, also handed out by getItems; changes made through that reference show only after
     * notifyDataSetChanged.
     */
    protected final List items = new ArrayList();
    
    protected abstract void bindViewHolder(BaseViewHolder holder, int position, T item);
    
    protected abstract BaseViewHolder createViewHolder(ViewGroup parent, T item);
    
    /**
     * Inflates with the parent so the row gets its layout params, but does not attach the view,
     * because the list adds row views itself.
     */
    protected View inflateItemView(int resourceId, ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(resourceId, parent, false);
        
        return view;
    }
    
    public List getItems()
    {
        return items;
    }
    
    public void addFirst(Object item)
    {
        // Inserts at index 0, which shifts every existing item down by one position.
        items.add(0, item);
        notifyDataSetChanged();
    }
    
    public void addAll(List list)
    {
        items.addAll(list);
        notifyDataSetChanged();
    }
    
    public void clear()
    {
        items.clear();
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount()
    {
        return items.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so an item's id changes when items are inserted before it.
        return position;
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        BaseViewHolder holder;
        
        if (view == null)
        {
            // A new view gets a holder built for the item at this position, and the holder is kept
            // as the tag so that a reused view skips creation.
            holder = createViewHolder(parent, (T) getItem(position));
            view = holder.itemView;
            view.setTag(holder);
        }
        else
        {
            holder = (BaseViewHolder)view.getTag();
        }
        
        // Binding runs for both new and reused views, so binders must reset every field they set.
        bindViewHolder(holder, position, (T) getItem(position));
        
        return view;
    }
}
