/*
 * Common parent for category rows, so a row of any kind can be bound through one bind call.
 */
package com.belvalin.mvp.ui.category.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvalin.beans.ChannelItem;

/**
 * Base view holder for the category list.
 */
public abstract class BaseCategoryViewHolder extends RecyclerView.ViewHolder {

    public BaseCategoryViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Does nothing by default, so a subclass that does not override it leaves its row as inflated.
     */
    public void bind(ChannelItem item, boolean isMyChannel) {

    }
}
