/*
 * Extends the news detail header with a subscribe toggle and a clickable source name, inflating
 * its own layout through getLayoutResId. A SubscribePresenter is attached in the constructor and
 * detached when the view leaves the window. When the presenter reports a subscription change, the
 * toggle and the news item are updated, an event is posted on the default EventBus and the shared
 * SubscriptionManager is told about it.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.belvalin.events.SubscriptionEvent;
import com.belvalin.lite.R;
import com.belvalin.mvp.model.subscription.SubscriptionManager;
import com.belvalin.mvp.ui.subscribe.MediaDetailActivity;
import com.belvalin.mvp.ui.subscribe.presenters.SubscribePresenter;
import com.belvalin.mvp.ui.subscribe.view.SubscribeView;

import de.greenrobot.event.EventBus;

public class NewsDetailSubscribeHeaderView extends NewsDetailHeaderView implements SubscribeView {
    ToggleButton subscribeToggle;
    SubscribePresenter subscribePresenter = new SubscribePresenter();

    /**
     * Static, so one manager instance is shared by all headers of this type.
     */
    private static SubscriptionManager subscriptionManager = SubscriptionManager.getInstance();
    private TextView sourceNameView;

    public NewsDetailSubscribeHeaderView(Context context) {
        this(context, null, null);
    }

    public NewsDetailSubscribeHeaderView(Context context, NewsItem newsItem) {
        this(context, null, newsItem);
    }

    /**
     * The super constructor has already inflated R.layout.bd through the override, so R.id.ih and
     * R.id.ii can be found here.
     */
    public NewsDetailSubscribeHeaderView(Context context, AttributeSet attrs, NewsItem newsItem) {
        super(context, attrs, newsItem);
        subscribeToggle = (ToggleButton) findView(R.id.ih);
        subscribeToggle.setOnClickListener(new SubscribeClickListener(this));
        sourceNameView = (TextView) findView(R.id.ii);
        sourceNameView.setOnClickListener(new SourceClickListener(this));
        subscribePresenter.attach(context, this);
    }

    /**
     * Builds a NewsMedia from the current item's media fields, with both name and title set to the
     * item's source, and passes it as the "subscribe_bean" extra.
     */
    final void openMediaDetail() {
        Intent i = new Intent(getContext(), MediaDetailActivity.class);
        NewsMedia newsMedia = new NewsMedia();
        newsMedia.id = newsItem.mediaId;
        newsMedia.name = newsItem.source;
        newsMedia.title = newsItem.source;
        newsMedia.subscribed = newsItem.subscribed;
        newsMedia.icon = newsItem.mediaIcon;
        newsMedia.description = newsItem.mediaDescription;
        i.putExtra("subscribe_bean", newsMedia);

        getContext().startActivity(i);
    }

    private void postSubscriptionEvent() {
        SubscriptionEvent event = new SubscriptionEvent();
        event.type = 1;
        EventBus.getDefault().post(event);
    }

    @Override
    public void loadNews(NewsItem newsItem) {
        // The super call stores newsItem first, so later code such as openMediaDetail reads this
        // item.
        super.loadNews(newsItem);
        subscribeToggle.setChecked(newsItem.subscribed);
        sourceNameView.setText(newsItem.source);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.bd;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        subscribePresenter.detach();
    }


    @Override
    public void onSubscriptionChanged(String subscriptionId, boolean subscribed) {
        subscribeToggle.setChecked(subscribed);
        newsItem.subscribed = subscribed;
        postSubscriptionEvent();

        subscriptionManager.update(newsItem);
    }

}
