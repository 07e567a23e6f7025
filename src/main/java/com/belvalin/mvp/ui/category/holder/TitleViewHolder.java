/*
 * Section header holder: bind ignores the item and sets string c0 when the flag is true, otherwise
 * c3.
 */
package com.belvalin.mvp.ui.category.holder;

import android.view.View;
import android.widget.TextView;

import com.belvalin.beans.ChannelItem;
import com.belvalin.lite.R;

/**
 * Section title; the text depends on the flag passed to bind.
 */
public class TitleViewHolder extends BaseCategoryViewHolder {
    
    public TextView titleView;

    public TitleViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.nu);
    }

    @Override
    public void bind(ChannelItem item, boolean isMyChannel) {
        // The item argument is never read here, so only the flag decides the text.
        titleView.setText(isMyChannel ? R.string.c0 : R.string.c3);
    }
}
