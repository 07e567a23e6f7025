/*
 * Shows NewsMedia cards with two layouts: R.layout.ei for mediaType 3 and R.layout.fv for any
 * other type. The type is also passed on to MediaCardViewHolder. Clicks go through the adapter's
 * own MediaClickListener, handed to each card at bind time, instead of the base ClickListener.
 */
package com.belvalin.newslist.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.beans.NewsMedia;
import com.belvalin.lite.R;
import com.belvalin.ui.viewholder.media.MediaCardViewHolder;

public class NewsMediaAdapter extends BaseListAdapter {
    private MediaClickListener listener;

    public interface MediaClickListener {
        void onMediaClick(NewsMedia media);
    }

    public MediaCardViewHolder createMediaCardHolder(ViewGroup parent, int viewType) {
        View itemView;

        if (viewType == 3) {
            itemView = inflateView(parent, R.layout.ei);
        } else {
            itemView = inflateView(parent, R.layout.fv);
        }

        return new MediaCardViewHolder(itemView, viewType);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
        bindMedia((MediaCardViewHolder) holder, position, (NewsMedia) item);
    }

    public void setListener(MediaClickListener listener) {
        this.listener = listener;
    }

    protected void bindMedia(MediaCardViewHolder holder, int position, NewsMedia media) {
        // The listener is passed on every bind, so one set later reaches only rows bound after
        // that.
        holder.bindMediaCard(media, listener);
    }

    @Override
    public int getItemViewType(int position) {
        return ((NewsMedia) this.getItems().get(position)).mediaType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createMediaCardHolder(parent, viewType);
    }

    public boolean hasSecondMediaCard() {
        // True when at least two items exist and the item at index 1 has mediaType 3, the type
        // that selects R.layout.ei.
        return items.size() > 1 && ((NewsMedia) items.get(1)).mediaType == 3;
    }
}
