/*
 * Inflates a comment list layout, binds a CommentAdapter to it and sends each comment action (text
 * tap, reply, like) to a CommentPresenter together with the current NewsItem. The listeners read
 * presenter and news only when a click happens, so setPresenter and setNews must run before the
 * user can tap a comment.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belvalin.adapter.CommentAdapter;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.comment.Comment;
import com.belvalin.listener.ClickListener;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.comments.presenter.CommentPresenter;
import com.belvalin.widgets.ListLinearLayout;

import java.util.List;

public class CommentSection {
	private View rootView;

	ListLinearLayout commentList;
	public CommentAdapter adapter;
	private NewsItem news;
	private CommentPresenter presenter;

	public CommentSection(Context context) {
		rootView = LayoutInflater.from(context).inflate(R.layout.d1, null);
		commentList = (ListLinearLayout) rootView.findViewById(R.id.nj);
		adapter = new CommentAdapter(R.layout.b_);
		// Both callbacks dereference presenter when they fire, so setPresenter must already have
		// been called by then.
		adapter.setListener(new CommentAdapter.CommentActionListener() {

			@Override
			public void clickCommentText(View v, Comment c) {
				presenter.clickCommentText(v, c, news);
			}

			@Override
			public void commentReply(Comment c, String from) {
				presenter.showCommentDialog(news, c);
			}
		});
		adapter.setLikeListener(new ClickListener() {
			public void like(Comment c) {
				presenter.like(news, c);
			}

			@Override
			public void onClick(Object comment) {
				like((Comment) comment);
			}
		});
		commentList.setAdapter(adapter);
	}

	public View getView() {
		return rootView;
	}

	public void setNews(NewsItem news) {
		this.news = news;
	}

	public void addComment(Comment c) {
		if (adapter != null) {
			adapter.updateComment(c);
		}
	}

	public void setPresenter(CommentPresenter presenter) {
		this.presenter = presenter;
	}

	public void setComments(List comments) {
		adapter.addAll(comments);
	}
}
