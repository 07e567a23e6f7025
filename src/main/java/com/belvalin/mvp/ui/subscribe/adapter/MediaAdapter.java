/*
 * Binds NewsMedia items into SubscribeMediaViewHolder rows for a RecyclerView and forwards each
 * row's subscribe toggle to a SubscribeListener set from outside. onCreateViewHolder delegates to
 * createHolder. bindItem casts each item to NewsMedia, so it only accepts NewsMedia items, and
 * then bindMedia gives the holder the media, its position and the listener.
 */
package com.belvalin.mvp.ui.subscribe.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.belvalin.beans.NewsMedia;
import com.belvalin.lite.R;
import com.belvalin.newslist.adapter.BaseListAdapter;
import com.belvalin.ui.viewholder.media.SubscribeMediaViewHolder;

public class MediaAdapter extends BaseListAdapter {
	/**
	 * Null until setSubscribeListener is called; bindMedia passes whatever is current, so set it
	 * before rows bind.
	 */
	protected SubscribeListener listener;

	protected void bindMedia(SubscribeMediaViewHolder holder, int position, NewsMedia media) {
		holder.bindMedia(media, position, listener, null);
		bindClickListener(holder, media);
	}

	@Override
	protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
		bindMedia((SubscribeMediaViewHolder) holder, position, (NewsMedia) item);
	}

	public SubscribeMediaViewHolder createHolder(ViewGroup parent, int viewType) {
		return new SubscribeMediaViewHolder(inflateView(parent, R.layout.fb), 1);
	}

	public void setSubscribeListener(SubscribeListener listener) {
		this.listener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public interface SubscribeListener {
		void onSubscribeChanged(int position, boolean subscribed);
	}
}
