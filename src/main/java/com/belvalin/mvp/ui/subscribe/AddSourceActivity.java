/*
 * Lists media sources page by page and lets the user subscribe to them, unsubscribe from them or
 * open their detail screen. MediaListPresenter fetches pages keyed by the last loaded item's id
 * and hands them to showMediaList, which appends them to the adapter. Subscribe taps go to
 * SubscribePresenter, whose answer arrives in onSubscribeResult; that updates the item and posts a
 * MediaEntry on EventBus. The activity also receives MediaEntry events on the main thread from
 * onViewsReady until onDestroy, and applies code-1 events to the matching item.
 */
package com.belvalin.mvp.ui.subscribe;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aspsine.irecyclerview.XRecyclerView;
import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.beans.NewsMedia;
import com.belvalin.event.MediaEntry;
import com.belvalin.listener.ClickListener;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.search.MediaSearchActivity;
import com.belvalin.mvp.ui.subscribe.adapter.MediaAdapter;
import com.belvalin.mvp.ui.subscribe.view.MediaListView;
import com.belvalin.mvp.ui.subscribe.view.SubscribeView;
import com.belvalin.mvp.ui.subscribe.presenters.MediaListPresenter;
import com.belvalin.mvp.ui.subscribe.presenters.SubscribePresenter;
import com.belvalin.utils.CollectionUtils;
import com.belvalin.utils.helper.ClickGuard;
import com.belvalin.widgets.image.LoadingImageView;
import com.belvalin.widgets.layoutmanager.FixedLinearLayoutManager;
import com.belvalin.widgets.ptr.pulse.BelvaLinFooter;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AddSourceActivity extends BaseActionBarActivity implements MediaListView,
        SubscribeView {
    BelvaLinFooter loadMoreFooter;
    XRecyclerView recyclerView;
    MediaAdapter mediaAdapter = new MediaAdapter();
    TextView titleView;
    private LoadingImageView loadingView;
    private MediaListPresenter mediaListPresenter;
    private SubscribePresenter subscribePresenter = new SubscribePresenter();

    /**
     * Matches the argument against each item's link field, not its id, and returns the first hit
     * or null.
     */
    private NewsMedia findMediaById(String id) {
        for (NewsMedia newsMedia : (List<NewsMedia>) mediaAdapter.getItems()) {
            if (newsMedia.link.equals(id)) {
                return newsMedia;
            }
        }

        return null;
    }

    /**
     * Gives the paging cursor: the id of the last loaded item, or an empty string when the list is
     * empty; with 20 items it returns item 19's id.
     */
    private String getLastMediaId() {
        int count = mediaAdapter.getItemCount();
        return count == 0 ? "" : ((NewsMedia) mediaAdapter.getItems().get(count - 1)).id;
    }

    private void postMediaEvent(NewsMedia newsMedia) {
        MediaEntry entry = new MediaEntry();
        // 2: subscribed, 3: unsubscribed
        entry.count = newsMedia.subscribed ? 2 : 3;
        // The link goes in text so that receivers can find the matching item by link.
        entry.text = newsMedia.link;
        entry.media = newsMedia;
        EventBus.getDefault().post(entry);
    }

    private void updateSubscription(MediaEntry event) {

        // An event without a link is ignored; otherwise only the first item with that link is
        // updated, and no match leaves the list unchanged.
        if (!TextUtils.isEmpty(event.text)) {
            for (NewsMedia media : (List<NewsMedia>) mediaAdapter.getItems()) {
                if (media.link.equals(event.text)) {
                    media.subscribed = event.flag;
                    mediaAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    public void onSubscribeResult(String id, boolean subscribed) {
        NewsMedia media = findMediaById(id);
        if (media != null) {
            media.subscribed = subscribed;
            mediaAdapter.notifyDataSetChanged();
            // Only items present in this list are updated and broadcast; the posted event uses
            // code 2 or 3, which this activity's own handler ignores.
            postMediaEvent(media);
        }
    }

    @Override
    public void showMediaList(List mediaList) {
        loadingView.resetView();
        if (!CollectionUtils.isNullOrEmpty(mediaList)) {
            // Pages are appended, not replaced, so an empty or null page leaves the list as it
            // was.
            mediaAdapter.addItems(mediaList);
        }

        // The footer is hidden after every page, whether or not items arrived.
        loadMoreFooter.setStatus(com.aspsine.irecyclerview.c.a_2.a_3.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ao;
    }

    @Override
    protected void onViewsReady() {
        titleView = findViewByIdAndCast(R.id.to);
        titleView.setText(R.string.al);
        recyclerView = findViewByIdAndCast(R.id.op);
        recyclerView.setLayoutManager(new FixedLinearLayoutManager(this));
        recyclerView.setRefreshEnabled(false);
        loadMoreFooter = new BelvaLinFooter(this);
        recyclerView.setLoadMoreFooterView(loadMoreFooter);
        recyclerView.setOnLoadMoreListener(new com.aspsine.irecyclerview.d.a_2() {
            @Override
            public void a() {
                // Later pages are keyed by the last item's id, while the first request below
                // passes null.
                mediaListPresenter.fetchMediaList(getLastMediaId());
            }
        });

        recyclerView.setAdapter(mediaAdapter);
        mediaAdapter.setSubscribeListener(new MediaAdapter.SubscribeListener() {
            @Override
            public void onSubscribeChanged(int pos, boolean isSubscribe) {
                AnalyticsEvents.logMediaFollow("add_source");
                NewsMedia newsMedia = (NewsMedia) mediaAdapter.getItem(pos);
                if (isSubscribe) {
                    // Sends the item's link; the outcome arrives later in onSubscribeResult.
                    subscribePresenter.subscribe(newsMedia.link);
                } else {
                    subscribePresenter.unSubscribe(newsMedia.link);
                }
            }
        });
        mediaAdapter.setClickListener(new ClickListener() {
            public void onMediaClick(NewsMedia media) {
                // Taps that ClickGuard reports as rapid are dropped, so the detail screen opens
                // once.
                if (!ClickGuard.isRapidClick()) {
                    AnalyticsEvents.logMediaView("add_source");
                    Intent intent = new Intent(AddSourceActivity.this, MediaDetailActivity.class);
                    // MediaDetailActivity reads this extra back as a Parcelable under the same
                    // key.
                    intent.putExtra("subscribe_bean", media);
                    startActivity(intent);
                }
            }

            @Override
            public void onClick(Object item) {
                onMediaClick((NewsMedia) item);
            }
        });
        mediaListPresenter = new MediaListPresenter();
        mediaListPresenter.attach(this, this);
        mediaListPresenter.fetchMediaList(null);
        // Attached with the application context rather than the activity.
        subscribePresenter.attach(getApplicationContext(), this);
        loadingView = (LoadingImageView) findViewByIdAndCast(R.id.h6);
        loadingView.setImageResource(R.drawable.a0);

        // The loading animation is shown only if the adapter is still empty after the first fetch
        // has started.
        if (mediaAdapter.getItemCount() == 0) {
            loadingView.showLoading();
        }

        findViewById(R.id.h3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddSourceActivity.this, MediaSearchActivity.class));
            }
        });

        // Registered last, after both presenters exist, and unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void showEmpty() {

    }

    @Override
    protected void onDestroy() {
        mediaListPresenter.detach();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(MediaEntry event) {
        // Only code 1 is handled; codes 2 and 3, which this class posts itself, fall to default.
        switch (event.count) {
            case 1:
                updateSubscription(event);
                break;
            default:
                break;
        }
    }
}
