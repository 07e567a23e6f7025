/*
 * Shows a scrollable list of media, each with a subscribe toggle. onCreateView wires the adapter,
 * creates both presenters and starts the first fetch. MediaListPresenter answers through
 * showMediaList, which appends the results, and toggles reach SubscribePresenter through the
 * adapter's SubscribeListener. Loading more repeats the same fetch with an empty tag.
 */
package com.belvalin.mvp.ui.subscribe.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.aspsine.irecyclerview.XRecyclerView;
import com.belvalin.beans.NewsMedia;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.subscribe.adapter.MediaAdapter;
import com.belvalin.mvp.ui.subscribe.view.MediaListView;
import com.belvalin.mvp.ui.subscribe.view.SubscribeView;
import com.belvalin.mvp.ui.subscribe.presenters.MediaListPresenter;
import com.belvalin.mvp.ui.subscribe.presenters.SubscribePresenter;
import com.belvalin.utils.CollectionUtils;
import com.belvalin.widgets.layoutmanager.FixedLinearLayoutManager;
import com.belvalin.widgets.ptr.pulse.BelvaLinFooter;

import java.util.List;

public class MediaListFragment extends Fragment implements MediaListView, SubscribeView {
	MediaAdapter adapter = new MediaAdapter();
	XRecyclerView recyclerView;
	ProgressBar progressBar;
	BelvaLinFooter footer;
	private SubscribePresenter subscribePresenter;
	private MediaListPresenter mediaListPresenter;

	@Override
	public void showMediaList(List mediaList) {
		// The spinner is hidden on every answer, including a null or empty list, which appends
		// nothing.
		progressBar.setVisibility(View.GONE);
		if (!CollectionUtils.isNullOrEmpty(mediaList)) {
			adapter.appendItems(mediaList);
		}
		footer.setStatus(com.aspsine.irecyclerview.c.a_2.a_3.GONE);
	}

	@Override
	public void showEmpty() {
		// TODO 显示空页面
	}

	@Override
	public void onSubscribeResult(String data, boolean isSubscribe) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.dn, container, false);
		recyclerView = (XRecyclerView) contentView.findViewById(R.id.op);
		recyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
		footer = new BelvaLinFooter(getActivity());
		recyclerView.setLoadMoreFooterView(footer);
		recyclerView.setRefreshEnabled(false);
		// Each load-more trigger calls fetchMediaList with the same empty tag as the first load,
		// and the answer is appended after the items already shown.
		recyclerView.setOnLoadMoreListener(new com.aspsine.irecyclerview.d.a_2() {
			@Override
			public void a() {
				mediaListPresenter.fetchMediaList("");
			}
		});
		recyclerView.setAdapter(adapter);
		adapter.setSubscribeListener(new MediaAdapter.SubscribeListener() {
			@Override
			public void onSubscribeChanged(int position, boolean subscribed) {
				// Looks up the media at the tapped position to get its id; subscribed true sends a
				// subscribe request and false an unsubscribe request.
				String mediaId = ((NewsMedia) adapter.getItem(position)).id;
				if (subscribed) {
					subscribePresenter.subscribe(mediaId);
				} else {
					subscribePresenter.unSubscribe(mediaId);
				}
			}
		});
		// The presenters are created after the listeners are set, which works because the
		// listeners only touch them when a load-more or a tap fires later.
		subscribePresenter = new SubscribePresenter();
		subscribePresenter.attach(getContext(), this);
		mediaListPresenter = new MediaListPresenter();
		mediaListPresenter.attach(getContext(), this);
		mediaListPresenter.fetchMediaList("");
		progressBar = (ProgressBar) contentView.findViewById(R.id.mv);
		return contentView;
	}

	@Override
	public void onDestroyView() {
		subscribePresenter.detach();
		super.onDestroyView();
	}
}
