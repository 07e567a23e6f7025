/*
 * Shows a list of strings as single-choice rows, each with an icon that marks whether it is the
 * selected row. A tap gives the SelectionListener the old and new positions and then records the
 * new one; setSelectedPosition sets the selection from outside.
 */
package com.belvalin.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.belvalin.lite.R;
import com.belvalin.ui.holder.text.BaseViewHolder;
import com.belvalin.ui.holder.text.TextImageHolder;

import java.util.List;

public class StringAdapter extends ItemAdapter
{
    
    /**
     * -1 means no row is selected, and then every row gets the loaded image.
     */
    private int selectedPosition = -1;
    private SelectionListener listener = null;
    
    public interface SelectionListener
    {    
        /**
         * called when an item is clicked
         * @param previousSelectedPosition position selected before the click
         * @param currentItemPosition position of the clicked item
         */
        public void onSelectionChanged(int previousSelectedPosition, int currentItemPosition);
    }
    
    public StringAdapter(List strings)
    {
        // Copies the given strings in at construction; the list must hold only Strings, since
        // binding casts each item.
        this.items.addAll(strings);
    }
    
    protected TextImageHolder createStringHolder(ViewGroup parent, String item)
    {
        TextImageHolder holder = new TextImageHolder(inflateItemView(R.layout.bf, parent));
        
        return holder;
    }
    
    @Override
    protected BaseViewHolder createViewHolder(ViewGroup parent, Object item)
    {
        return createStringHolder(parent, (String)item);
    }
    
    public void setSelectedPosition(int position)
    {
        this.selectedPosition = position;
    }
    
    public void setListener(SelectionListener listener)
    {
        this.listener = listener;
    }
    
    protected void bindString(TextImageHolder holder, final int position, String item)
    {
        // Sets the holder as the tag again, the same holder that ItemAdapter.getView stores there.
        holder.itemView.setTag(holder);
        // Reads the text from the item list by position; this is the same object as the item
        // argument.
        String text = (String)items.get(position);
        holder.title.setText(text);
        
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (listener != null)
                {
                    // Example: with row 2 selected, tapping row 5 reports (2, 5) and then
                    // selectedPosition becomes 5. No refresh is requested here, so the icons show
                    // the new selection only when rows are next bound.
                    listener.onSelectionChanged(selectedPosition, position);
                }
                
                selectedPosition = position;
            }
        });
        
        // Every row sets its icon, so a recycled row keeps none from earlier.
        if (position == selectedPosition)
        {
            holder.setPlaceholderImage();
        }
        else
        {
            holder.setLoadedImage();
        }
    }
    
    @Override
    protected void bindViewHolder(BaseViewHolder holder, int position, Object item)
    {
        bindString((TextImageHolder)holder, position, (String)item);
    }
}
