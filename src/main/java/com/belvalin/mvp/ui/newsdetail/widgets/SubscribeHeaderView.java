/*
 * A header row above a news article showing the source's avatar, a title, a localized time text
 * and a subscribe toggle. Tapping the avatar, title or time text logs an analytics event and opens
 * MediaDetailActivity with a NewsMedia built from the bound item. A toggle tap asks
 * SubscribePresenter to subscribe or unsubscribe. The result posts a MediaEntry on EventBus, sets
 * the toggle and liked, and passes the item to a shared NewsPresenter2's delete. The constructor's
 * item only seeds the title and toggle state; bindNews sets the news field that the click handlers
 * read. The presenter is attached in the constructor and detached when the view leaves the window.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.belvalin.event.MediaEntry;
import com.belvalin.lite.R;
import com.belvalin.mvp.base.NewsPresenter2;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.mvp.ui.main.newslist.utils.time.LocalizedTimeFormatter;
import com.belvalin.mvp.ui.subscribe.MediaDetailActivity;
import com.belvalin.mvp.ui.subscribe.view.SubscribeView;
import com.belvalin.mvp.ui.subscribe.presenters.SubscribePresenter;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.widgets.image.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

public class SubscribeHeaderView extends RelativeLayout implements SubscribeView {

	private ToggleButton subscribeToggle;
	private TextView titleView;
	private CircleImageView avatarView;
	private TextView actionView;
	private NewsItem news;
	/**
	 * Static, so one instance is shared by every header.
	 */
	private static NewsPresenter2 newsStore = NewsPresenter2.newInstance();
	private SubscribePresenter presenter = new SubscribePresenter();

	public SubscribeHeaderView(Context context, NewsItem newsItem) {
		super(context);

		View root = LayoutInflater.from(context).inflate(R.layout.by, this);
		subscribeToggle = (ToggleButton) root.findViewById(R.id.jw);
		titleView = (TextView) root.findViewById(R.id.jy);
		avatarView = (CircleImageView) root.findViewById(R.id.jx);
		avatarView.setOnClickListener(headerClickListener);
		titleView.setOnClickListener(headerClickListener);
		// The constructor reads newsItem directly, so it must be non-null; the news field stays
		// null until bindNews.
		titleView.setText(newsItem.imageUrl);
		root.findViewById(R.id.jz).setOnClickListener(headerClickListener);

		actionView = (TextView) root.findViewById(R.id.jz);
		presenter.attach(context, this);

		int padding = DeviceUtils.dpToPx(getContext(), 15);
		setPadding(padding, 0, padding, 0);

		// Adds a 30dp spacer placed below the toggle.
		addSpacer(context);
		// liked is a Boolean; null and false both leave the toggle unchecked.
		if (newsItem.liked != null && newsItem.liked) {
			subscribeToggle.setChecked(true);
		} else {
			subscribeToggle.setChecked(false);
		}
	}

	private void addSpacer(Context context) {
		View view = new View(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				DeviceUtils.dpToPx(context, 30));
		layoutParams.addRule(RelativeLayout.BELOW, R.id.jw);
		view.setLayoutParams(layoutParams);
		addView(view);
	}

	View.OnClickListener headerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AnalyticsEvents.logMediaView("detail_title");
			openMediaDetail();
		}
	};

	private void openMediaDetail() {
		// Does nothing before bindNews, and also nothing when the built NewsMedia ends up with an
		// empty id.
		if (news != null) {
			Intent intent = new Intent(getContext(), MediaDetailActivity.class);
			NewsMedia bean = new NewsMedia();
			bean.id = news.shareUrl;
			bean.name = news.imageUrl;
			bean.title = news.imageUrl;
			// A null liked value is passed on as not subscribed.
			bean.subscribed = news.liked == null ? false : news.liked;
			bean.iconUrl = news.pageToken;
			bean.link = news.tagLine;
			bean.hidden = news.ad;
			if (!TextUtils.isEmpty(bean.id)) {
				intent.putExtra("subscribe_bean", bean);
				getContext().startActivity(intent);
			}
		}
	}

	private void postSubscribeEvent(String tag, boolean b) {
		MediaEntry entry = new MediaEntry();
		entry.text = tag;
		entry.flag = b;
		// Each event reports a count of 1, and flag carries whether the request succeeded.
		entry.count = 1;
		EventBus.getDefault().post(entry);
	}

	public void updateSubscribeVisibility() {
		if (news != null) {
			// A null liked value hides the toggle; true or false shows it.
			if (news.liked == null) {
				subscribeToggle.setVisibility(View.GONE);
			} else {
				subscribeToggle.setVisibility(View.VISIBLE);
			}
		}
	}

	public void bindNews(NewsItem item) {
		this.news = item;
		if (this.news != null) {
			subscribeToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsEvents.logMediaFollow("detail_title");
					// A ToggleButton flips its checked state before the click listener runs, so
					// checked here means the user has just turned it on.
					if (subscribeToggle.isChecked()) {
						presenter.subscribe(news.tagLine);
					} else {
						presenter.unSubscribe(news.tagLine);
					}
				}
			});
			updateSubscribeVisibility();
			// A null liked value leaves the toggle's checked state as it was.
			if (item.liked != null) {
				subscribeToggle.setChecked(item.liked);
			}
			updateSubscribeVisibility();
			titleView.setText(item.imageUrl);

			ImageLoader.getInstance().displayImage(item.pageToken, avatarView, ImageOptions.getThumbnailOptions());
			actionView.setText(LocalizedTimeFormatter.getInstance().localize(item.source));
			ImageLoader.getInstance().displayImage(item.pageToken, avatarView, ImageOptions.getThumbnailOptions());
		}
	}

	@Override
	public void onSubscribeResult(String mediaId, boolean success) {
		postSubscribeEvent(mediaId, success);
		setSubscribed(success);
	}

	public void setSubscribed(boolean b) {
		if (subscribeToggle != null) {
			// news must have been bound, because liked is written and the item is handed to the
			// shared store's delete.
			subscribeToggle.setChecked(b);
			news.liked = b;
			newsStore.delete(news);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaches the presenter attached in the constructor.
		presenter.detach();
	}
}
