/*
 * Shows the media sources the user follows: a vertical XRecyclerView of NewsMediaAdapter cards
 * paged by pageIndex, plus a horizontal avatar strip. initViews wires the views, registers with
 * EventBus and calls loadSubscribedMedia. That shows six placeholder cards when the list is empty,
 * loads the stored list from MediaListPresenter, then fetches page 1 from the server. Results come
 * back through showMediaList or showEmpty: a fresh load replaces and saves the list, later pages
 * append. EventBus events switch language or add, remove or refresh items; onDestroyView
 * unregisters.
 */
package com.belvalin.mvp.ui.main.newslist.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.irecyclerview.XRecyclerView;
import com.aspsine.irecyclerview.d.OnLoadMoreListener;
import com.aspsine.irecyclerview.d.OnRefreshListener;
import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.beans.NewsMedia;
import com.belvalin.event.Action;
import com.belvalin.event.MediaEntry;
import com.belvalin.lite.R;
import com.belvalin.listener.ClickListener;
import com.belvalin.mvp.ui.BaseFragment;
import com.belvalin.mvp.ui.subscribe.AddSourceActivity;
import com.belvalin.mvp.ui.subscribe.MediaDetailActivity;
import com.belvalin.mvp.ui.subscribe.presenters.MediaListPresenter;
import com.belvalin.mvp.ui.subscribe.view.MediaListView;
import com.belvalin.newslist.adapter.MediaAvatarAdapter;
import com.belvalin.newslist.adapter.NewsMediaAdapter;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.helper.ClickGuard;
import com.belvalin.widgets.image.LoadingImageView;
import com.belvalin.widgets.layoutmanager.FixedLinearLayoutManager;
import com.belvalin.widgets.ptr.BelvaLinHeaderView;
import com.belvalin.widgets.ptr.pulse.BelvaLinFooter;
import com.simple.database.listener.ResultCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Subscribed news list fragment
 */
public class SubscribeFragment extends BaseFragment implements MediaListView {

    public NewsMediaAdapter subscribeAdapter;

    protected View addButton;

    private MediaListPresenter mediaPresenter;

    public XRecyclerView listView;

    public View emptyView;

    private LoadingImageView loadingView;

    protected TextView titleView;

    protected ImageView addIcon;
    protected TextView emptyTextView;

    /**
     * The next page to request. It is reset to 1 by refreshMedia and incremented after each
     * non-empty page.
     */
    private int pageIndex;

    /**
     * Cleared of callbacks and messages in onDestroy.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private RecyclerView mediaRecyclerView;
    private MediaAvatarAdapter mediaAdapter;

    /**
     * Whether the pending result replaces the list (refresh) or is appended to it (load more).
     */
    private boolean isFreshLoad;
    /**
     * Set by refreshIfEmpty and cleared when showMediaList or showEmpty runs.
     */
    private boolean isLoading;

    View.OnClickListener addSourceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(getActivity(), AddSourceActivity.class));
        }
    };

    public static SubscribeFragment newInstance() {
        return new SubscribeFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fw;
    }

    @Override
    protected void initViews() {
        // The presenter must exist before loadSubscribedMedia runs at the end of this method.
        initPresenter();
        // Registered here and unregistered in onDestroyView.
        EventBus.getDefault().register(this);

        titleView = (TextView) findView(R.id.tg);
        loadingView = (LoadingImageView) findView(R.id.h6);
        loadingView.setImageResource(R.drawable.a0);
        listView = (XRecyclerView) findView(R.id.op);
        listView.setVisibility(View.VISIBLE);
        final FixedLinearLayoutManager layoutManager = new FixedLinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);
        listView.setRefreshEnabled(true);
        listView.setLoadMoreEnabled(true);
        listView.setHasFixedSize(true);
        listView.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshMedia();
            }
        });
        listView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        listView.setRefreshHeaderView(new BelvaLinHeaderView(getActivity()));
        listView.setLoadMoreFooterView(new BelvaLinFooter(getActivity()));
        initAdapter();
        emptyView = findView(R.id.tk);
        emptyView.setVisibility(View.GONE);
        addIcon = (ImageView) findView(R.id.qc);
        addIcon.setOnClickListener(addSourceClickListener);
        emptyTextView = (TextView) findView(R.id.qd);

        addButton = findView(R.id.th);
        addButton.setOnClickListener(addSourceClickListener);

        // The title and add button are looked up first, because initMediaList calls
        // updateLayoutPadding, which uses them.
        initMediaList();
        loadSubscribedMedia();
    }

    protected void loadSubscribedMedia() {
        // Fills placeholders if the adapter is still empty.
        showListIfData();
        mediaPresenter.getAllMediaList(new ResultCallback<List<NewsMedia>>() {
            @Override
            public void onResult(List<NewsMedia> result) {
                // Stored items are shown only if there are any, and a server refresh always
                // follows. At this point isFreshLoad is still false, so cached items are appended
                // and pageIndex advances until refreshMedia resets it to 1.
                if (result != null && result.size() > 0) {
                    showMediaList(result);
                }
                refreshMedia();
            }
        });
    }

    protected void initAdapter() {
        subscribeAdapter = new NewsMediaAdapter();
        subscribeAdapter.setListener(new NewsMediaAdapter.MediaClickListener() {
            @Override
            public void onMediaClick(NewsMedia media) {
                openMediaDetail(media);
            }
        });
        listView.setAdapter(subscribeAdapter);
    }

    private boolean showListIfData() {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // Returns false after adding placeholders when the adapter is empty, and true otherwise.
        // The list is made visible in both cases.
        if (subscribeAdapter != null && subscribeAdapter.getItems().size() <= 0) {
            fillPlaceholderMedia();
            return false;
        } else {
            return true;
        }
    }

    private void fillPlaceholderMedia() {
        List<NewsMedia> fakePlaceholders = new ArrayList<>();
        // Six default entries stand in for cards while real data loads.
        for (int i = 0; i < 6; i++) {
            fakePlaceholders.add(NewsMedia.createDefault());
        }
        subscribeAdapter.addAll(fakePlaceholders);
    }

    private void initMediaList() {
        mediaRecyclerView = (RecyclerView) findView(R.id.ti);
        // Horizontal, not reversed.
        mediaRecyclerView.setLayoutManager(new FixedLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mediaAdapter = new MediaAvatarAdapter();
        mediaRecyclerView.setAdapter(mediaAdapter);
        mediaAdapter.setClickListener(new ClickListener<NewsMedia>() {
            @Override
            public void onClick(NewsMedia media) {
                openMediaDetail(media);
            }
        });
        updateLayoutPadding();
    }

    protected void loadMore() {
        // Requests pageIndex, which already points one past the last page loaded.
        isFreshLoad = false;
        mediaPresenter.fetchSubscribedMediaList(pageIndex);
    }

    public void refreshMedia() {
        isFreshLoad = true;
        pageIndex = 1;
        mediaPresenter.fetchSubscribedMediaList(pageIndex);
    }

    @Override
    public void showMediaList(List mediaList) {
        // Stops the refresh spinner and the loading image, and clears isLoading, before the result
        // is applied.
        listView.setRefreshing(false);
        hideLoading();
        isLoading = false;
        // When the adapter reports hasSecondMediaCard, its items are dropped before this page is
        // applied.
        if (subscribeAdapter.hasSecondMediaCard()) {
            subscribeAdapter.clear();
        }
        listView.v();
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // The empty state appears only for a null result on page 1 while the adapter is empty. Any
        // other null or empty result disables load-more. For example, an empty page 3 stops
        // further paging until a refresh returns data again.
        if (pageIndex == 1 && mediaList == null && subscribeAdapter.getItems().size() <= 0) {
            showEmptyState();
        } else if (mediaList != null && mediaList.size() > 0) {
            if (isFreshLoad) {
                listView.setLoadMoreEnabled(true);
                subscribeAdapter.clear();
            }
            subscribeAdapter.addAll(mediaList);
            pageIndex++;

            if (isFreshLoad) {
                // Clear and update the whole data
                mediaPresenter.clearMediaList();
                // After a fresh load the adapter holds only this page, so the stored list is
                // replaced by exactly that page.
                mediaPresenter.saveAllMediaList(subscribeAdapter.getItems());
            }
            // Update media list
            mediaAdapter.clear();
            mediaAdapter.addAll(mediaList);
            updateLayoutPadding();
        } else {
            listView.setLoadMoreEnabled(false);
        }
    }

    public void refreshIfEmpty() {
        // Refreshes only when no refresh started here is running and the empty view is hidden.
        if (!isLoading && emptyView.getVisibility() != View.VISIBLE) {
            isLoading = true;
            refreshMedia();
        }
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.showLoading();
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.resetView();
        }
    }

    @Override
    public void showEmpty() {
        // Clears the cards and the stored list, then shows the empty state.
        hideLoading();
        listView.setRefreshing(false);
        listView.v();
        subscribeAdapter.clear();
        mediaPresenter.clearMediaList();
        showEmptyState();
        isLoading = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Also empties the avatar strip; updateLayoutPadding then hides it along with the add button.
     */
    public void showEmptyState() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyTextView.setText(R.string.eq);

        mediaAdapter.clear();
        updateLayoutPadding();
    }

    private void openMediaDetail(NewsMedia media) {
        // Rapid repeat clicks are ignored.
        if (ClickGuard.isRapidClick()) {
            return;
        }
        AnalyticsEvents.logMediaView("following");
        Intent mediaIntent = new Intent(getActivity(), MediaDetailActivity.class);
        mediaIntent.putExtra("subscribe_bean", media);
        startActivity(mediaIntent);
    }

    public void onEventMainThread(Action action) {
        // Only kind 1 (language change) is handled.
        switch (action.kind) {
            case 1:
                changeLanguage(action.text);
                break;
        }

    }

    private void changeLanguage(String language) {
        // An empty language is ignored. Otherwise the resource locale is replaced, the title text
        // reloaded, and both lists cleared and reloaded.
        if (!TextUtils.isEmpty(language)) {
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = new Locale(language);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            titleView.setText(R.string.cx);
            subscribeAdapter.clear();
            mediaAdapter.clear();
            loadSubscribedMedia();
        }
    }

    /*
      Update the padding of title and the display status of add button
    */
    private void updateLayoutPadding() {
        boolean hasData = hasData();
        // Padding is 12 dp with data and 20 dp without.
        int paddingSize = hasData ? 12 : 20;
        int padding = DeviceUtils.dpToPx(getActivity(), paddingSize);

        // The strip and add button are shown only when there is data and the adapter does not
        // report a second media card.
        if (!hasData || subscribeAdapter.hasSecondMediaCard()) {
            mediaRecyclerView.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
        } else {
            mediaRecyclerView.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
        }
        titleView.setPadding(padding, padding, padding, padding);
    }

    protected boolean hasData() {
        // False when the adapter is null or has no items.
        return !(subscribeAdapter == null || subscribeAdapter.getItems().size() <= 0);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // The presenter is detached after unregistering, before the parent destroys the view.
        mediaPresenter.detach();
        super.onDestroyView();
    }

    public void onEventMainThread(MediaEntry event) {
        // Count 1 refreshes the list, 2 adds the media at the top, and 3 removes it. For 2 and 3,
        // a null media entry is ignored.
        switch (event.count) {
            case 1:
                refreshMedia();
                break;
            case 2:
                if (event.media != null) {
                    subscribeAdapter.addItemFirst(event.media);
                    updateEmptyView();
                }
                break;
            case 3:
                if (event.media != null) {
                    subscribeAdapter.removeItem(event.media);
                    updateEmptyView();
                }
                break;
        }
    }

    private void updateEmptyView() {
        // Shows the list when it has items and the empty view otherwise; the empty text is left as
        // it is.
        if (subscribeAdapter.getItems().size() > 0) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    private void initPresenter() {
        mediaPresenter = new MediaListPresenter();
        // Attached to the current activity, with this fragment as the MediaListView that receives
        // results.
        mediaPresenter.attach(getActivity(), this);
    }
}
