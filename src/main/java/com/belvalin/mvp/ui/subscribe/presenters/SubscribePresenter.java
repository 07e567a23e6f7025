/*
 * Sends subscribe and unsubscribe requests for a media id and reports each outcome three ways: a
 * toast, the attached SubscribeView's onSubscribeResult, and a MediaEntry event with count 1
 * posted on the default EventBus, which MediaNewsListFragment turns into its items' liked flag.
 * Error responses go through handleSubscribeError before the normal result handling runs.
 */
package com.belvalin.mvp.ui.subscribe.presenters;

import android.content.Context;

import com.belvalin.event.MediaEntry;
import com.belvalin.lite.R;
import com.belvalin.listener.CardListener;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.subscribe.view.SubscribeView;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.MediaApi;
import com.belvalin.utils.helper.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * 媒体订阅/取消订阅
 * 
 */
public class SubscribePresenter extends BasePresenter {
	MediaApi dataService = ApiFactory.createMediaApi();

	private void publishSubscribeEvent(String data, boolean isSubscribe) {
		MediaEntry event = new MediaEntry();
		// Count 1 is the value MediaNewsListFragment's event handler switches on; text carries the
		// media id, and flag carries the resulting subscribed state.
		event.count = 1;
		event.text = data;
		event.flag = isSubscribe;
		EventBus.getDefault().post(event);
	}

	private void notifySubscribeResult(String data, boolean isSubscribe, Context context, String text) {
		if (getView() != null) {
			((SubscribeView) getView()).onSubscribeResult(data, isSubscribe);
		}
		ToastUtils.showShortToast(getContext(), text);
		publishSubscribeEvent(data, isSubscribe);
	}

	/**
	 * Returns true for any error so callers stop. Code 50002 is reported as subscribed and code
	 * 50003 as unsubscribed, each with a toast; other codes produce no output.
	 */
	private boolean handleSubscribeError(ApiError error, String data, int retry) {
		if (error != null) {
			if (error.code == 50002) {
				notifySubscribeResult(data, true, getContext(), getString(R.string.h7) + " "
						+ getString(R.string.h_));
			} else if (error.code == 50003) {
				notifySubscribeResult(data, false, getContext(), getString(R.string.cx) + " "
						+ getString(R.string.h_));
			}
			return true;
		}
		return false;
	}

	/**
	 * 订阅媒体
	 * 
	 * @param data
	 *            媒体ID
	 */
	public void subscribe(final String data) {
		dataService.subscribeMedia(data, new CardListener<Boolean>() {
			@Override
			public void handle(ApiError error, Boolean object) {
				handleSubscribed(error, object);
			}

			public void handleSubscribed(ApiError error, Boolean result) {
				if (handleSubscribeError(error, data, 1)) {
					return; // handled
				}
				// Without a context nothing is reported, not even the EventBus event.
				if (getContext() == null) {
					return;
				}
				// Only an explicit true counts as subscribed; a null or false result reports
				// false.
				boolean isSubscribed = (result != null && result == true);
				publishSubscribeEvent(data, isSubscribed);
				String reply = result != null && result == true ? getString(R.string.h_)
						: getString(R.string.ce);
				ToastUtils.showShortToast(getContext(), getString(R.string.h7) + " " + reply);
				if (getView() != null) {
					((SubscribeView) getView()).onSubscribeResult(data, isSubscribed);
				}
			}
		});
	}

	/**
	 * 取消订阅当前媒体
	 * 
	 * @param data
	 *            媒体ID
	 */
	public void unSubscribe(final String data) {
		dataService.unsubscribeMedia(data, new CardListener<Boolean>() {
			@Override
			public void handle(ApiError error, Boolean object) {
				handleSubscribed(error, object);
			}

			public void handleSubscribed(ApiError error, Boolean result) {
				if (handleSubscribeError(error, data, 2)) {
					return; // handled
				}
				if (getContext() == null) {
					return;
				}
				boolean isSubscribed = false;
				// The media stays subscribed unless the result is an explicit true: true gives
				// false, while null or false gives true.
				if (result == null || result != true) {
					isSubscribed = true;
				}
				publishSubscribeEvent(data, isSubscribed);
				String reply = (result != null && result == true) ? getString(R.string.h_)
						: getString(R.string.ce);
				ToastUtils.showShortToast(getContext(), getString(R.string.hq) + " " + reply);
				if (getView() != null) {
					((SubscribeView) getView()).onSubscribeResult(data, isSubscribed);
				}
			}
		});
	}

}
