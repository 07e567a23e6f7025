/*
 * Puts one media header row in front of a news list. Position 0 reports view type 14 and is built
 * as a MediaViewHolder over the media passed to the constructor; every other position falls
 * through to the inherited news handling. Item lookups are shifted by headerCount, so the header
 * has no backing item.
 */
package com.belvalin.mvp.ui.subscribe.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.belvalin.lite.R;
import com.belvalin.newslist.adapter.NewsItemAdapter;
import com.belvalin.ui.holder.news.NewsItemHolder;
import com.belvalin.ui.viewholder.media.MediaViewHolder;

public class MediaHeaderAdapter extends NewsItemAdapter {
	private int headerCount = 1;
	private NewsMedia media;

	public MediaHeaderAdapter(NewsMedia media) {
		this.media = media;
	}

	@Override
	public int getItemCount() {
		// Counts the header on top of the news items, so an adapter holding no news still reports
		// 1.
		return super.getItemCount() + headerCount;
	}

	@Override
	public NewsItemHolder createNewsHolder(ViewGroup parent, int viewType) {
		NewsItemHolder holder;
		switch (viewType) {
		// view type of the media header
		case 14:
			View headerView = inflateView(parent, R.layout.ft);
			holder = new MediaViewHolder(headerView, media);
			break;
		default:
			holder = super.createNewsHolder(parent, viewType);
		}
		return holder;
	}

	@Override
	public int getHeaderCount() {
		return headerCount;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 14;
		}
		return super.getItemViewType(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createNewsHolder(parent, viewType);
	}

	/**
	 * Returns null for the header; otherwise it shifts past it, so position 3 reads inherited item
	 * 2.
	 */
	public NewsItem getNewsItem(int position) {
		if (position < headerCount) {
			return null;
		} else {
			return (NewsItem) super.getItem(position - headerCount);
		}
	}

	@Override
	public Object getItem(int position) {
		return this.getNewsItem(position);
	}
}
