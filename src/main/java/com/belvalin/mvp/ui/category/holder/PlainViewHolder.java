/*
 * Row holder that shows only the channel name; bind ignores the flag and the key and sets no
 * background or badge.
 */
package com.belvalin.mvp.ui.category.holder;

import android.view.View;
import android.widget.TextView;

import com.belvalin.beans.ChannelItem;
import com.belvalin.lite.R;

/**
 * Plain view holder that only shows the channel name.
 */
public class PlainViewHolder extends BaseCategoryViewHolder{

    public TextView nameView;

    public PlainViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.nr);
    }

    @Override
    public void bind(ChannelItem item, boolean checked) {
        nameView.setText(item.name);
    }
}
