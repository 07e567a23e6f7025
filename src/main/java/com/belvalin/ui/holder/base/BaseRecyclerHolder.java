/*
 * Thin RecyclerView holder base that sets one click listener on the whole item view, looks up
 * child views by id and exposes the item view's context.
 */
package com.belvalin.ui.holder.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseRecyclerHolder extends RecyclerView.ViewHolder {
    public BaseRecyclerHolder(View view) {
        super(view);
    }

    public void bindClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }

    /**
     * Returns whatever findViewById gives, including null.
     */
    protected View findChildView(int id) {
        View view = itemView.findViewById(id);
        return view != null ? view : null;
    }

    public Context getContext() {
        return itemView.getContext();
    }
}
