/*
 * Sends and withdraws mood reactions on a news item through its own CommentApi instance, and
 * reports each outcome to an attached EmojiView2. A null or false server result is reported as
 * failure. Results are dropped when no view is attached. updateEomjiCount only hands the item to
 * NewsPresenter2.delete.
 */
package com.belvalin.mvp.ui.comments.presenter;

import com.belvalin.beans.NewsItem;
import com.belvalin.listener.CardListener;
import com.belvalin.mvp.base.NewsPresenter2;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.comments.Mood;
import com.belvalin.mvp.ui.comments.view.EmojiView2;
import com.belvalin.api.CommentApi;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;

public class EmojiCommentPresenter extends BasePresenter {

	private CommentApi emojiCommentApi = ApiFactory.createCommentApi();

	public void cancelEmojiComment(NewsItem newsItem, final Mood mood) {
		emojiCommentApi.deleteAttitude(newsItem, mood, new CardListener<Boolean>() {

			@Override
			public void handle(ApiError apiError, Boolean postSuccess) {
				// A null Boolean counts as false, so the view always receives a primitive result.
				if (getView() != null) ((EmojiView2) getView()).onEmojiCancelled(mood,
						(postSuccess != null && postSuccess) ? true : false);
			}
		});
	}

	public void updateEomjiCount(NewsItem newsItem) {
		NewsPresenter2.newInstance().delete(newsItem);
	}

	public void postEmojiComment(final NewsItem newsItem, final Mood mood) {
		emojiCommentApi.postAttitude(newsItem, mood, new CardListener<Boolean>() {

			@Override
			public void handle(ApiError apiError, Boolean postSuccess) {
				// The mood passed in is echoed back, so the view can tell which reaction the
				// result belongs to.
				if (getView() != null) ((EmojiView2) getView()).onEmojiPosted(mood,
						(postSuccess != null && postSuccess) ? true : false);
			}
		});
	}
}
