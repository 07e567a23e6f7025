/*
 * Keeps one process-wide stock of pre-inflated list row holders. warmUp fills the stock with ten
 * holders when it is empty. obtain hands holders out from the front and builds a fresh unpooled
 * holder once the stock runs out. recycle clears a batch of used holders and returns only the
 * pooled ones, so the stock only ever holds holders that warmUp created.
 */
package com.belvalin.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.lite.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ListItemHolderPool
{
    private static final ListItemHolderPool instance = new ListItemHolderPool();
    
    private List holders;
    
    private ListItemHolderPool()
    {
        holders = new ArrayList();
    }
    
    public static ListItemHolderPool getInstance()
    {
        return instance;
    }
    
    private static View inflateHolderView(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the view has no layout params from a container at this
        // point.
        View view = inflater.inflate(R.layout.ek, null);
        
        return view;
    }
    
    public ListItemHolder obtain(int position, ViewGroup parent)
    {
        ListItemHolder holder;
        
        if (holders.size() > 0)
        {
            // Removing at index 0 shifts the rest; the holder stays out of the stock until it is
            // recycled.
            holder = (ListItemHolder)holders.remove(0);
        }
        else
        {
            holder = new ListItemHolder(inflateHolderView(parent.getContext()));
            holder.pooled = false;
        }
        
        return holder;
    }
    
    public void warmUp(Context context)
    {
        // Fills only an empty stock, so calls made while holders remain add nothing.
        if (holders.size() <= 0)
        {
            holders.clear();
            
            for (int i = 0; i < 10; ++i)
            {
                View view = inflateHolderView(context);
                ListItemHolder holder = new ListItemHolder(view);
                holders.add(holder);
            }
        }
    }
    
    public void recycle(List items)
    {
        Iterator iter = items.iterator();

        while (iter.hasNext())
        {
            ListItemHolder item = (ListItemHolder)iter.next();
            // The listener and both bitmaps are cleared for every holder, pooled or not, so none
            // keeps the old row's click handler or images.
            item.itemView.setOnClickListener(null);
            item.coverImage.setImageBitmap(null);
            item.iconView.setImageBitmap(null);
            // put holder back to pool, so it could be reused
            if (item.pooled)
            {
                holders.add(item);
            }
        }
    }
}
