/*
 * Binds each NewsWithComment into a NewsItemViewHolder row of a RecyclerView list, with
 * BaseListAdapter handing items over untyped. Clicking a row marks the item read in the data and
 * on screen, posts the item on the default EventBus, then notifies the optional click listener.
 */
package com.belvalin.feed.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.newslist.adapter.BaseListAdapter;
import com.belvalin.beans.NewsWithComment;
import com.belvalin.lite.R;

import de.greenrobot.event.EventBus;

public class NewsItemAdapter extends BaseListAdapter {

	/**
	 * Every item must be a NewsWithComment and every holder one made by createItemHolder, or these
	 * casts throw ClassCastException.
	 */
	@Override
	protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
		bindItem((NewsItemViewHolder) holder, position, (NewsWithComment) item);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemHolder(parent, viewType);
	}

	protected void bindItem(final NewsItemViewHolder holder, int position, final NewsWithComment item) {
		holder.bindItem(item);
		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set on the item so that a later rebind, which reads visible, keeps the read look
				// after the row is recycled.
				item.visible = true;
				holder.setReadState(true);

				EventBus.getDefault().post(item);

				if (clickListener != null)
					clickListener.onClick(item);
			}
		});
	}

	/**
	 * viewType is ignored, so every row uses the same layout.
	 */
	public NewsItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
		View convertView = inflateView(parent, R.layout.eu);
		return new NewsItemViewHolder(convertView);
	}

}
