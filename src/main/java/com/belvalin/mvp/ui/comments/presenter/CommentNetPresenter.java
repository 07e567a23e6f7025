/*
 * Network side of the comment screen: it fetches the first page of comments, pages further, likes
 * and posts comments, and hands each result to the attached CommentView. Failed posts are kept as
 * drafts in the CommentDraftTable through a static DatabaseProxy. The static reSendCommentDrafts
 * posts every stored draft again and deletes each one that succeeds or fails with code 20005. The
 * CommentApi and the draft store are static, so instances and the static resend path share them. A
 * posted comment can also update the stored anonymous profile, and ProfileListener is then
 * notified.
 */
package com.belvalin.mvp.ui.comments.presenter;

import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.belvalin.account.UserSession;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.comment.Comment;
import com.belvalin.beans.comment.CommentList;
import com.belvalin.config.AppConfig;
import com.belvalin.data.dao.CommentDraftTable;
import com.belvalin.event.NewsItemRequest;
import com.belvalin.beans.User;
import com.belvalin.listener.CardListener;
import com.belvalin.listener.EventHandler;
import com.belvalin.listener.ItemListener;
import com.belvalin.lite.R;
import com.belvalin.mvp.base.NewsPresenter2;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.comments.view.CommentView;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.CommentApi;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.CollectionUtils;
import com.simple.database.task.DatabaseProxy;
import com.simple.database.listener.ResultCallback;
import com.simple.database.task2.BaseTask;
import de.greenrobot.event.EventBus;

import java.util.List;

public class CommentNetPresenter extends BasePresenter {

	/**
	 * Static, so setsCommentAPI replaces the API for every instance and for draft resending alike.
	 */
	private static CommentApi commentApi = ApiFactory.createCommentApi();
	private static DatabaseProxy commentDao = DatabaseProxy.create(CommentDraftTable.class);

	/**
	 * True while a page request is in flight. A call made meanwhile gets onLoadMoreComment(null)
	 * at once and sends no second request.
	 */
	boolean loadingMore = false;
	ProfileListener profileListener;

	protected void saveCommentDraft(NewsItem newsItem, Comment comment, String content) {
		// prepareComment copies the news id, template, content URL and tag onto the draft.
		// sendComment later posts it with a null NewsItem, so these fields must travel with the
		// draft.
		comment = prepareComment(newsItem, comment);
		comment.draftContent = content;
		commentDao.save(comment);
	}

	/*
	  Start Interface
	 */

	public void fetchCommentsFromServer(final NewsItem newsItem) {
		commentApi.fetchMixedComments(newsItem, new EventHandler<CommentList>() {
			@Override
			public void handle(ApiError error, CommentList commentList) {

				// The view check only gates delivery; showError is still called after detach, with
				// a null error when the fetch succeeded.
				if (getView() != null) {
					handleFetchedComments(newsItem, commentList);
				}

				showError(error);
			}
		});
	}

	public void like(NewsItem newsItem, final Comment comment) {

		// The result is handled even when the view is detached, because handleLikeResult updates
		// the Comment object itself before it checks the view.
		commentApi.postLike(newsItem, comment.id, new CardListener<Boolean>() {
			@Override
			public void handle(ApiError apiError, Boolean hasPostLike) {
				handleLikeResult(comment, apiError, hasPostLike);
			}
		});
	}

	public void loadMoreComments(NewsItem newsItem, String commentId) {
		// An empty cursor id or a page already loading is answered with a null list, so the view
		// always gets a callback.
		if (TextUtils.isEmpty(commentId) || loadingMore) {
			if (getView() != null) ((CommentView) getView()).onLoadMoreComment(null);
			return;
		}

		loadingMore = true;

		commentApi.fetchComments(newsItem, commentId, new EventHandler<List<Comment>>() {
			void handleMore(ApiError error, List comments) {
				if (getView() != null) ((CommentView) getView()).onLoadMoreComment(comments);
				loadingMore = false;
				// showError runs when there is an error, or when the page has comments with no
				// error; an empty page without an error skips it.
				if (error != null || !CollectionUtils.isNullOrEmpty(comments)) {
					showError(error);
				}
			}

			@Override
			public void handle(ApiError error, List<Comment> comments) {
				handleMore(error, comments);
			}
		});

	}

	public void postComment(final NewsItem newsItem, final Comment commentReplyTo, final String content, final CardListener postResultCallback) {
		commentApi.postComment(newsItem, commentReplyTo, content, new ItemListener<Comment>() {

			@Override
			public void handle(ApiError error, Comment returnedComment) {
				// With no attached view nothing below runs: no event is posted, no callback fires
				// and no draft is saved.
				if (getView() == null) return;
				handlePostResult(newsItem.id, content, returnedComment);
				postNewsEvent(newsItem);

				if (postResultCallback != null) {
					// The callback's success flag is whether the server returned a comment, so it
					// is never null.
					postResultCallback.handle(error, returnedComment != null);
				}

				if (shouldRetryDraft(error, returnedComment)) {
					saveCommentDraft(newsItem, commentReplyTo, content);
				}

				// Only code 20005 shows this alert; shouldRetryDraft excludes that code, so such a
				// comment is not saved as a draft.
				if (error != null && error.code == 20005) {
					showAlert(R.string.cd);
				}

				showError(error);
			}
		});
	}

	/*
	  Handle result callback
	 */

	private void handleFetchedComments(NewsItem newsItem, CommentList comments) {
		if (comments != null) {
			// newsItem.rank holds the comment count known locally. If it is 3 and the server
			// reports 5, rank becomes 5, the item is passed to NewsPresenter2.delete and a news
			// event is posted.
			int commentCount = newsItem.rank;
			((CommentView) getView()).onFetchedComments(comments);
			// update comment number
			if (comments.commentCount != commentCount) {
				newsItem.rank = comments.commentCount;
				NewsPresenter2.newInstance().delete(newsItem);
				postNewsEvent(newsItem);
			}

		} else {
			((CommentView) getView()).onFetchedComments(CommentList.EMPTY);
		}
	}

	private void handleLikeResult(Comment comment, ApiError apiError, Boolean hasPostLike) {
		// A like counts only when there is no error and the server returns true; every other
		// outcome, including a null Boolean, clears liked instead.
		if (apiError == null && hasPostLike != null && hasPostLike) {
			comment.likeCount++;
		} else {
			comment.liked = false;
		}

		if (getView() != null) {
			((CommentView) getView()).likeSuccess(comment);
		}
	}

	private void handlePostResult(String newsId, String content, Comment comment) {
		// A null comment (a failed post) is still passed to onPostComment, so the view learns of
		// the failure.
		if (comment != null) {
			comment.newsId = newsId;
			comment.content = content;
			FlurryAgent.logEvent("comments");
			updateLocalProfile(comment);
		}

		((CommentView) getView()).onPostComment(comment);
	}

	/*
	  Util
	 */

	public static Comment prepareComment(NewsItem newsItem, Comment reply) {
		// Changes and returns the given reply; with no reply a new Comment is made. A null
		// newsItem leaves the news fields unset.
		if (reply == null) {
			reply = new Comment();
		}

		if (newsItem != null) {
			reply.newsId = newsItem.id;
			reply.template = newsItem.template;
			reply.contentUrl = newsItem.contentUrl;
			reply.tagName = newsItem.tagName;
		}

		return reply;
	}

	private boolean shouldRetryDraft(ApiError error, Comment postedComment) {
		// A draft is kept for any error except code 20005, or when there is no error but no
		// comment came back. For example, error 20005 returns false, and success with a comment
		// returns false.
		return error != null && error.code != 20005
				|| error == null && postedComment == null;
	}

	private void updateLocalProfile(Comment comment) {
		String anonymousName = AppConfig.getInstance().getAnonymousName();
		User commentUser = comment.user;
		// The update happens only for a user who is not logged in, when the returned user is valid
		// and its name differs from the stored anonymous name.
		if (commentUser != null && commentUser.isValid()
				&& !anonymousName.equals(commentUser.name) && !UserSession.getInstance().isLoggedIn()) {
			AppConfig.getInstance().setAnonymousName(commentUser.name);
			AppConfig.getInstance().setAnonymousUserImg(commentUser.portraitUrl);

			// The stored User is changed to match, so later reads of AppConfig see the
			// server-assigned name and portrait.
			User user = AppConfig.getInstance().getUser();
			user.name = commentUser.name;
			user.portraitUrl = commentUser.portraitUrl;

			AppConfig.getInstance().setUser(user);
			if (profileListener != null) {
				profileListener.onProfileChanged();
			}
		}
	}

	/*
	  Start Retry post all the drafts static
	 */

	/**
	 * Resend all the draft again
	 */
	public static void reSendCommentDrafts() {
		// getAll reports its result through a callback. Each draft is then posted as its own
		// request, with no ordering between them.
		commentDao.getAll(new ResultCallback<List<Comment>>() {
			@Override
			public void onResult(List<Comment> result) {
				resend(result);
			}

			public void resend(List<Comment> comments) {
				if (CollectionUtils.isNotEmpty(comments)) {
					for (Comment comment : comments) {
						sendComment(comment);
					}
				}
			}
		});
	}

	private static void sendComment(final Comment comment) {
		// No NewsItem is passed here; the post relies on the news fields that prepareComment
		// stored on the draft, and on draftContent as the text.
		commentApi.postComment(null, comment, comment.draftContent, new ItemListener<Comment>() {

			@Override
			public void handle(ApiError error, Comment returnedComment) {
				// Drafts that fail with any other error stay stored and are tried again on the
				// next resend.
				if (error == null && returnedComment != null
						|| error != null && error.code == 20005) {
					deleteDraft(comment);
				}
			}
		});
	}

	private static void deleteDraft(final Comment comment) {
		// The row delete runs inside the BaseTask's doInBackground.
		new BaseTask<Void>() {
			@Override
			protected Void doInBackground() {
				((CommentDraftTable) commentDao.getDatabase()).deleteComment(comment);
				return null;
			}
		}.execute();
	}

	public void setProfileListener(ProfileListener profileListener) {
		this.profileListener = profileListener;
	}

	public static void setsCommentAPI(CommentApi api) {
		commentApi = api;
	}

	private void postNewsEvent(NewsItem news) {
		NewsItemRequest newsItemRequest = new NewsItemRequest(news);
		// Index 6 is set on every request sent from here.
		newsItemRequest.index = 6;
		newsItemRequest.newsItem = news;
		// A news item with no channel is given the currently selected channel before posting. This
		// changes the caller's NewsItem itself.
		if (newsItemRequest.newsItem != null
				&& TextUtils.isEmpty(newsItemRequest.newsItem.channel)) {
			newsItemRequest.newsItem.channel = ChannelManager.getInstance().getSelectedChannelId();
		}
		EventBus.getDefault().post(newsItemRequest);
	}

	public interface ProfileListener {
		void onProfileChanged();
	}
}
