/*
 * Places one election header ahead of the news items whenever candidates are present. The header
 * takes position 0 with view type 34 and is backed by an ElectionViewHolder that gets the
 * candidate list on every bind. Lookups of news positions are shifted by the header count.
 */
package com.belvalin.mvp.ui.elections.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.newslist.adapter.NewsItemAdapter;
import com.belvalin.ui.holder.news.NewsItemHolder;

import java.util.ArrayList;
import java.util.List;

public class ElectionAdapter extends NewsItemAdapter {
    /**
     * Candidates from setElections. A non-empty list is what turns the header on.
     */
    List electionItems = new ArrayList<>();

    @Override
    public int getItemCount() {
        // With 10 news items and candidates present this is 11; with no candidates it is 10.
        return items.size() + getHeaderCount();
    }

    @Override
    public NewsItemHolder createNewsHolder(ViewGroup parent, int viewType) {

        NewsItemHolder holder = null;
        // 34 is the view type of the election header
        if (viewType == 34) {
            View view = inflateView(parent, R.layout.g5);
            holder = new ElectionViewHolder(view, electionItems);
        } else {
            holder = super.createNewsHolder(parent, viewType);
        }

        return holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNewsHolder(parent, viewType);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
        bindNewsItem((NewsItemHolder) holder, position, (NewsItem) item);
    }

    @Override
    protected void bindNewsItem(NewsItemHolder holder, int id, NewsItem news) {

        // The header's item from getItem is null, so its content comes from electionItems here.
        if (holder instanceof ElectionViewHolder) {
            ((ElectionViewHolder) holder).setCandidates(electionItems);
        }

        super.bindNewsItem(holder, id, news);
    }

    @Override
    public int getHeaderCount() {
        return electionItems.size() > 0 ? 1 : 0;
    }

    @Override
    public int getItemViewType(int idx) {
        return (idx == 0 && getHeaderCount() > 0) ? 34 : super.getItemViewType(idx);
    }

    /**
     * Copies the list's contents, so later changes to the caller's list do not reach the adapter.
     */
    public void setElections(List items) {
        electionItems.clear();
        electionItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * With the header shown, position 0 gives null and position 3 gives news item 2. Without the
     * header, positions pass through unchanged.
     */
    public NewsItem getElection(int id) {
        if (id < getHeaderCount()) {
            return null;
        }

        return (NewsItem) super.getItem(id - getHeaderCount());
    }

    @Override
    public Object getItem(int id) {
        return getElection(id);
    }

}
