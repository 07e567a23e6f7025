/*
 * Search screen for media sources, built on the base search activity with an embedded
 * SubscribeFragment subclass showing results. A search clears the list, shows the loading state
 * and asks the presenter for matches; onResult appends matches or shows the empty view. Subscribe
 * toggles in a row go through SubscribePresenter, and onSubscribeResult updates the matching item
 * by link. refreshMedia re-runs the current search, except once right after a toggle, when
 * ignoreRefresh is set.
 */
package com.belvalin.mvp.ui.search;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.beans.NewsMedia;
import com.belvalin.listener.ClickListener;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.newslist.fragments.SubscribeFragment;
import com.belvalin.mvp.ui.subscribe.MediaDetailActivity;
import com.belvalin.mvp.ui.subscribe.adapter.MediaAdapter;
import com.belvalin.mvp.ui.subscribe.view.SubscribeView;
import com.belvalin.mvp.ui.subscribe.presenters.SubscribePresenter;
import com.belvalin.ui.viewholder.media.SubscribeMediaViewHolder;
import com.belvalin.utils.helper.ClickGuard;

import java.util.List;

public class MediaSearchActivity extends BaseSearchActivity {
    /**
     * Created lazily by createFragment and then used directly by the result, clear and cancel
     * methods.
     */
    private MySubScribeFragment fragment;

    public static class MySubScribeFragment extends SubscribeFragment implements SubscribeView {
        public MediaAdapter adapter;
        SubscribePresenter presenter = new SubscribePresenter();
        /**
         * Set on each subscribe toggle so the next refreshMedia call is skipped once and then
         * reset.
         */
        private boolean ignoreRefresh = false;

        /**
         * Linear scan returning the first adapter item whose link equals the given one, or null
         * when none matches.
         */
        private NewsMedia findMedia(String link) {
            NewsMedia media = null;
            for (NewsMedia m : (List<NewsMedia>) adapter.getItems()) {
                if (m.link.equals(link)) {
                    media = m;
                    break;
                }
            }
            return media;
        }

        @Override
        public void onSubscribeResult(String link, boolean value) {
            NewsMedia media = findMedia(link);

            // A link not in the current result list is ignored; otherwise the flag is updated and
            // the whole list redrawn.
            if (media != null) {
                media.subscribed = value;
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void showMediaList(List result) {
            super.showMediaList(result);
        }

        protected boolean isLoadMoreEnabled() {
            return false;
        }

        @Override
        protected void initViews() {
            super.initViews();
            listView.setBackgroundColor(Color.WHITE);
            titleView.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            emptyTextView.setText(R.string.ex);
            addIcon.setImageResource(R.drawable.z);
            addIcon.setOnClickListener(null);
        }

        @Override
        protected void loadSubscribedMedia() {
            // Attaches the subscribe presenter to the host activity and this view; the list itself
            // is filled only by search results.
            presenter.attach(getActivity(), this);
        }

        @Override
        protected void initAdapter() {
            // Pull-to-refresh and paging are both turned off, so the list shows exactly what one
            // search returns.
            listView.setRefreshEnabled(false);
            listView.setLoadMoreEnabled(false);
            adapter = new MediaSearchAdapter();
            listView.setAdapter(adapter);
            adapter.setSubscribeListener(new MediaAdapter.SubscribeListener() {
                @Override
                public void onSubscribeChanged(int pos, boolean isSubscribe) {
                    // A rapid repeat click is dropped before the flag is set or any request is
                    // sent.
                    if (ClickGuard.isRapidClick()) return;
                    ignoreRefresh = true;
                    NewsMedia media = (NewsMedia) adapter.getItem(pos);
                    // With no item at this position, only a redraw is done, restoring the row's
                    // previous state.
                    if (media == null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        if (isSubscribe) {
                            presenter.subscribe(media.link);
                        } else {
                            presenter.unSubscribe(media.link);
                        }
                        AnalyticsEvents.logMediaFollow("media_search");
                    }
                }
            });

            adapter.setClickListener(new ClickListener() {
                @Override
                public void onClick(Object object) {
                    onMediaClick((NewsMedia) object);
                }

                public void onMediaClick(NewsMedia subscribeBean) {
                    if (ClickGuard.isRapidClick()) return;
                    AnalyticsEvents.logMediaView("media_search");
                    Intent intent = new Intent(getActivity(), MediaDetailActivity.class);
                    intent.putExtra("subscribe_bean", subscribeBean);
                    startActivity(intent);
                }
            });
        }

        @Override
        public void refreshMedia() {
            // skip the refresh caused by a subscribe change
            if (ignoreRefresh) {
                ignoreRefresh = false;
                return;
            }
            MediaSearchActivity searchActivity = (MediaSearchActivity) getActivity();
            if (searchActivity != null) {
                // Repeats the search with the stored encoded keyword, which clears and reloads the
                // list.
                searchActivity.searchKeyword(searchActivity.keyword);
            }
        }
    }

    @Override
    protected void searchKeyword(String keyword) {
        // Emptying the adapter first makes the later appendItems in onResult act as a replacement
        // of old results.
        clearResults();
        fragment.showLoading();
        presenter.fetchMediaWithKeywords(keyword);
    }

    @Override
    public void onResult(List result) {
        // The base call clears the pending flag, re-enables the search button and hides the
        // keyboard before the list is updated.
        super.onResult(result);
        fragment.hideLoading();
        // A null or empty result hides the list and shows the empty view instead.
        if (result != null && result.size() > 0) {
            fragment.listView.setVisibility(View.VISIBLE);
            fragment.emptyView.setVisibility(View.GONE);
            fragment.adapter.appendItems(result);
        } else {
            fragment.listView.setVisibility(View.GONE);
            fragment.emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Asks for the soft keyboard to show when the window appears.
        setSoftInputVisible();
    }

    @Override
    protected Fragment createFragment() {
        // Reusing one instance keeps the field and the attached fragment the same object.
        if (fragment == null) {
            fragment = new MySubScribeFragment();
        }
        return fragment;
    }

    @Override
    protected void clearResults() {
        // Hides both the list and the empty view, so neither shows until the next result.
        fragment.adapter.clearItems();
        fragment.listView.setVisibility(View.GONE);
        fragment.emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void cancelSearch() {
        // Cancels by the encoded keyword of the current search, then drops the loading state.
        presenter.cancelFetchMediaWithKeywords(keyword);
        fragment.hideLoading();
    }

    /**
     * Media adapter using its own row layout; rows bind the shared subscribe listener and then the
     * item click listener.
     */
    public static class MediaSearchAdapter extends MediaAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        protected void bindItem(RecyclerView.ViewHolder holder, int position, Object object) {
            bindMedia((SubscribeMediaViewHolder) holder, position, (NewsMedia) object);
        }

        @Override
        public SubscribeMediaViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = inflateView(parent, R.layout.bm);
            return new SubscribeMediaViewHolder(view, 1);
        }

        @Override
        protected void bindMedia(SubscribeMediaViewHolder holder, int position, NewsMedia media) {
            holder.bindMedia(media, position, listener, null);
            bindClickListener(holder, media);
        }
    }
}
