/*
 * Lists TagPosition tags as single text rows from R.layout.cc. Clicks are reported through the
 * base ClickListener, and each row's text color is chosen when it is bound.
 */
package com.belvalin.newslist.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.beans.TagPosition;
import com.belvalin.lite.R;

public class TextListAdapter extends BaseListAdapter {

    public TextViewHolder createTextHolder(ViewGroup parent, int viewType) {
        return new TextViewHolder(inflateView(parent, R.layout.cc));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
        bindText((TextViewHolder) holder, position, (TagPosition) item);
    }

    protected void bindText(TextViewHolder holder, int position, TagPosition item) {
        holder.titleView.setText(item.tag);
        bindClickListener(holder, item);

        // The last row gets color ad and the others get cf; with 4 items, only position 3 gets ad.
        if (position == getItems().size() - 1) {
            holder.titleView.setTextColor(holder.itemView.getResources().getColor(R.color.ad));
        } else {
            holder.titleView.setTextColor(holder.itemView.getResources().getColor(R.color.cf));
        }

        // Checked after the position rule, so it overrides it: an item whose position equals
        // R.drawable.hb shows color dp even when it is the last row.
        if (item.position == R.drawable.hb) {
            holder.titleView.setTextColor(holder.itemView.getResources().getColor(R.color.dp));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createTextHolder(parent, viewType);
    }

    static class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public TextViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.l_);
        }
    }

}
