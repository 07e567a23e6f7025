/*
 * Shows one media's articles under a header row, paged through SubscribeNewsPresenter. tryRefresh
 * asks for the first page with an empty last-news id, and loadMore asks for the page after the
 * last item's id; both answers land in showMediaNews, which appends them or shows the error view.
 * Subscribe events from the EventBus set the listed items' liked flag, and scrolling tells an
 * optional ScrollListener whether the list has left its top.
 */
package com.belvalin.mvp.ui.subscribe.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.belvalin.cache.NewsPreloader;
import com.belvalin.event.MediaEntry;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.newslist.fragments.NewsListFragment;
import com.belvalin.mvp.ui.subscribe.adapter.MediaHeaderAdapter;
import com.belvalin.mvp.ui.subscribe.view.MediaNewsView;
import com.belvalin.mvp.ui.subscribe.presenters.SubscribeNewsPresenter;
import com.belvalin.newslist.adapter.NewsItemAdapter;
import com.belvalin.utils.CollectionUtils;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.helper.ToastUtils;

import java.util.List;

public class MediaNewsListFragment extends NewsListFragment implements MediaNewsView {
	private SubscribeNewsPresenter presenter;
	private NewsMedia media;
	/**
	 * Set while a next-page request is outstanding, so repeated load-more triggers send one
	 * request; showMediaNews clears it.
	 */
	private boolean loadingMore;
	ScrollListener scrollListener;

	protected boolean checkNetwork() {
		boolean result = true;
		if (!DeviceUtils.isNetworkConnected(getActivity())) {
			ToastUtils.showShortToast(getActivity(), getString(R.string.eu));
			result = false;
		}
		return result;
	}

	@Override
	public void onRefreshStart() {
	}

	/**
	 * Hides the loading view and the list and shows emptyView, whose click handler in bindViews
	 * calls tryRefresh again.
	 */
	private void showErrorView() {
		loadingView.setRotationY(0);
		loadingView.setVisibility(View.GONE);
		recyclerView.v();
		emptyView.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
	}

	public static MediaNewsListFragment newInstance(NewsMedia media, String tag) {
		MediaNewsListFragment newFragment = new MediaNewsListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("category", tag);
		newFragment.setArguments(bundle);
		// The media is kept in a field, not in the arguments bundle. createAdapter and tryRefresh
		// read it, and tryRefresh shows the error view when it is null.
		newFragment.media = media;
		newFragment.setSource("media");
		return newFragment;
	}

	private void bindMediaToItems(List<NewsItem> itemList) {
		for (int i = 0; i <= itemList.size() - 1; i++) {
			itemList.get(i).ad = this.media.hidden;
		}
	}

	private void notifyScrollPosition() {
		if (recyclerView.getChildCount() > 0 && scrollListener != null) {
			LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
			int pos = lm.findFirstVisibleItemPosition();
			// Position 0 is the header, so the value turns true once the first visible position is
			// 2 or more; with position 1 at the top it is still false.
			scrollListener.onAtTopChanged(pos > 1);
		}
	}

	@Override
	protected void bindViews(View rootView) {
		super.bindViews(rootView);
		recyclerView.setRefreshEnabled(false);
		recyclerView.setVisibility(View.GONE);
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Do nothing
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				notifyScrollPosition();
			}
		});
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryRefresh();
			}
		});
	}

	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	public void showMediaNews(List mediaList) {
		// super.presenter is the inherited list presenter, not this class's
		// SubscribeNewsPresenter; it drops placeholder rows before real items are appended.
		if (super.presenter != null && adapter.hasPlaceholders()) {
			super.presenter.clearPlaceHolderItems();
		}
		onRefreshComplete();
		loadingMore = false;
		recyclerView.v();
		if (mediaList == null || mediaList.size() <= 0) {
			// A count of 1 means only the header is present, so an empty first answer shows the
			// error view while an empty later page goes to showEmpty.
			if (adapter.getItemCount() <= 1) {
				showErrorView();
			} else {
				showEmpty();
			}
		}
		if (!CollectionUtils.isNullOrEmpty(mediaList)) {
			bindMediaToItems(mediaList);
			adapter.appendItems((List<NewsItem>) mediaList);
			// Re-applies the media's subscribed state to every item, including items from earlier
			// pages.
			setItemsRead(media.subscribed);
		}
		NewsPreloader.getInstance().flushLater();
	}

	public void setItemsRead(boolean status) {
		if (adapter != null) {
			List<NewsItem> newsItemList = adapter.getItems();
			if (newsItemList.size() > 0) {
				for (NewsItem item : newsItemList) {
					if (item != null) {
						item.liked = status;
					}
				}
			}
		}
	}

	@Override
	protected NewsItemAdapter createAdapter() {
		MediaHeaderAdapter newsItemAdapter = new MediaHeaderAdapter(media);
		newsItemAdapter.setTopPadding(4);
		newsItemAdapter.setEnabled(false);
		return newsItemAdapter;
	}

	@Override
	protected void initContent() {
		super.initContent();
		presenter = new SubscribeNewsPresenter();
		presenter.attach(getActivity(), this);
	}

	@Override
	protected void tryRefresh() {
		if (checkNetwork() && media != null) {
			showLoading();
			presenter.fetchNewsFromSpecificMedia(media.id, "");
		} else {
			showErrorView();
		}
	}

	@Override
	public void loadMore() {
		if (!checkNetwork()) {
			recyclerView.v();
			onRefreshComplete();
		} else if (adapter.getItems().size() < 1) {
			recyclerView.setVisibility(View.VISIBLE);
			recyclerView.v();
		} else {
			if (!loadingMore) {
				// The last item's id marks where the next page starts.
				presenter.fetchNewsFromSpecificMedia(media.id,
						((NewsItem) adapter.getItems().get(adapter.getItems().size() - 1)).id);
			}
			loadingMore = true;
		}
	}

	@Override
	protected boolean isListEmpty() {
		return adapter.getItemCount() == 1;
	}

	@Override
	public void onNewsLoaded() {
	}

	@Override
	public void onDestroyView() {
		presenter.detach();
		super.onDestroyView();
	}

	@Override
	public void onEventMainThread(MediaEntry event) {
		// Count 1 is what SubscribePresenter posts after a subscribe or unsubscribe; its flag is
		// applied to all listed items, whatever media id the event carries.
		switch (event.count) {
		case 1:
			setItemsRead(event.flag);
			break;
		}
	}

	public interface ScrollListener {
		void onAtTopChanged(boolean notAtTop);
	}
}
