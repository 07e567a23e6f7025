/*
 * Plain holder outside RecyclerView that keeps the item view and its context; the context is null
 * when no view is given.
 */
package com.belvalin.ui.holder.text;

import android.content.Context;
import android.view.View;

public class BaseViewHolder {
    public View itemView;
    protected Context context;

    public BaseViewHolder(View itemView) {
        this.itemView = itemView;
        context = itemView != null ? itemView.getContext() : null;
    }

    protected View findChild(int id) {
        return itemView.findViewById(id);
    }

}
