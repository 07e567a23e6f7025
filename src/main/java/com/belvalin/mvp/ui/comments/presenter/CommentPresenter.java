/*
 * UI side of the comment screen. It owns the reusable comment input dialog, the copy/share popup
 * and the login dialog, and passes all network work to a CommentNetPresenter attached to the same
 * view. showCommentDialog records the reply target, then creates or reconfigures the dialog. It
 * fills in the logged-in or anonymous user and shows the input. Dismissing the dialog resets the
 * reply target, draftText and isCommentDialogShow. detach cancels delayed UI work and drops the
 * dialog's hide listener.
 */
package com.belvalin.mvp.ui.comments.presenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvalin.account.UserSession;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.comment.Comment;
import com.belvalin.config.AppConfig;
import com.belvalin.dialog.comment.CommentInputDialog;
import com.belvalin.dialog.comment.CommentLoginDialog;
import com.belvalin.event.ActionMessage;
import com.belvalin.beans.User;
import com.belvalin.listener.CardListener;
import com.belvalin.lite.R;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.comments.view.CommentView;
import com.belvalin.mvp.ui.main.newslist.presenter.action.NewsActionPresenter;
import com.belvalin.network.ApiError;
import com.belvalin.social.impl.EventTracker;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.LanguageManager;
import com.belvalin.utils.helper.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvalin.beans.comment.CommentList;

import de.greenrobot.event.EventBus;

public class CommentPresenter extends BasePresenter<CommentView> {

	// comment input dialog
	private CommentInputDialog commentDialog;
	/**
	 * Attached and detached together with this presenter, so its callbacks reach the same
	 * CommentView.
	 */
	CommentNetPresenter commentNetPresenter = new CommentNetPresenter();

	/**
	 * Set by showDialog and cleared in resetDialogState when the dialog is dismissed.
	 */
	public boolean isCommentDialogShow = false;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Holds the reply target's user name, not text the user typed. It becomes "" on reset.
	 */
	private String draftText;
	private Comment replyComment;
	PopupWindow popupWindow;
	CommentLoginDialog loginDialog;
	NewsActionPresenter actionPresenter;
	/**
	 * A single instance is shared by the login dialog and by callers of getCommentLoginListener.
	 */
	CommentLoginListener loginListener = new CommentLoginListener();

	private CommentInputDialog.HideCommentListener commentDialogListener;

	@Override
	public void attach(Context activity, CommentView view) {
		super.attach(activity, view);
		commentNetPresenter.attach(activity, view);
		// When a posted comment changes the anonymous profile, the open dialog gets the new name
		// and avatar.
		commentNetPresenter.setProfileListener(new CommentNetPresenter.ProfileListener() {
			@Override
			public void onProfileChanged() {
				setupCommentUser(AppConfig.getInstance().getAnonymousName(), AppConfig.getInstance()
						.getAnonymousUserImg());
			}
		});
	}

	public void fetchCommentsFromServer(NewsItem newsItem) {
		// Without a network no request is made; the view gets CommentList.EMPTY at once.
		if (!hasNetwork()) {
			if (getView() != null) {
				((CommentView) getView()).onFetchedComments(CommentList.EMPTY);
			}
		} else {
			commentNetPresenter.fetchCommentsFromServer(newsItem);
		}
	}

	public CommentLoginListener getCommentLoginListener() {
		return loginListener;
	}

	private PopupWindow createPopupWindow(View contentView, int width) {
		// A transparent background together with outside-touchable lets a tap outside the popup
		// dismiss it.
		PopupWindow popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return popupWindow;
	}

	public void like(NewsItem newsItem, final Comment comment) {
		commentNetPresenter.like(newsItem, comment);
	}

	public void loadMoreComments(NewsItem newsItem, String commentId) {
		commentNetPresenter.loadMoreComments(newsItem, commentId);
	}

	public void postComment(final NewsItem newsItem, Comment commentReplyTo, final String content) {
		// postResultCallback clears the dialog's input after a successful post.
		commentNetPresenter.postComment(newsItem, commentReplyTo, content, postResultCallback);
	}

	public void postComment(final NewsItem newsItem, final String content) {
		postComment(newsItem, null, content);
		// Only this two-argument overload logs the comment event; replies through the
		// three-argument form are not logged here.
		EventTracker.logComment(getContext(), LanguageManager.getInstance().getLanguageId(getContext()));
	}

	private void prepareCommentInput() {
		setupCommentUser(AppConfig.getInstance().getAnonymousName(), AppConfig
				.getInstance().getAnonymousUserImg());
		// Anonymous users get this hint; a reply target set afterwards replaces it with "@name :
		// ".
		setDialogHint(getString(R.string.ar));

		showPostCommentLayout();
		if (!TextUtils.isEmpty(draftText)) {
			setCommentEditText(draftText);
		}
	}

	private void resetBackground(View v) {
		if (v != null) {
			v.setBackgroundColor(0);
		}
	}

	// Copy or share the comment text
	public void clickCommentText(final View view, final Comment comment, final NewsItem
			newsItem) {
		final View contentView = LayoutInflater.from(getContext())
				.inflate(R.layout.b9, null);
		View bgView = contentView.findViewById(R.id.ig);
		int screenHeight = com.belvalin.utils.DeviceUtils.getScreenHeight(getContext());
		// The tapped row stays highlighted while the popup is open; copying and dismissing set it
		// back to transparent.
		view.setBackgroundColor(getContext().getResources().getColor(R.color
				.b7));

		// The popup's expected height, 40dp, is used to lift it above the row when it opens
		// upward.
		int popupHeight = DeviceUtils.dpToPx(getContext(), 40);
		int width = (int) getContext().getResources().getDimension(R.dimen.h);
		popupWindow = createPopupWindow(contentView, width);

		TextView commentCopyTv = (TextView) contentView.findViewById(R.id.ih);
		TextView commentShareTv = (TextView) contentView.findViewById(R.id.ij);

		commentCopyTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// The clip has a null label and holds only the comment text.
				ClipData clip = ClipData.newPlainText(null, comment.content);
				clipboard.setPrimaryClip(clip);
				ToastUtils.showShortToast(getContext(), R.string.bq);
				dismissCommentPopup();
				// Copy resets the background explicitly; share relies on the dismiss listener
				// instead.
				resetBackground(view);
			}
		});

		commentShareTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareNews(buildShareItem(newsItem, comment.content));
				dismissCommentPopup();
			}

			/**
			 * share title ---- comment title
			 */
			private NewsItem buildShareItem(NewsItem newsItem, String shareTitle) {

				// The shared item takes the comment text as its title, and the subtitle, source
				// name and json from the news item.
				NewsItem shareItem = NewsItem.create();
				shareItem.title = shareTitle;
				shareItem.subtitle = newsItem.subtitle;
				shareItem.sourceName = newsItem.sourceName;
				shareItem.json = newsItem.json;
				return shareItem;
			}

			private void shareNews(NewsItem newsItem) {
				if (getActivity() != null) {
					// Created once and attached with a null view, then reused for later shares
					// from this presenter.
					if (actionPresenter == null) {
						actionPresenter = new NewsActionPresenter();
						actionPresenter.attach(getContext(), null);
					}

					actionPresenter.shareToMorePlatforms(newsItem);
				}
			}
		});

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				resetBackground(view);
			}
		});

		// location[1] is the row's top edge in screen pixels, and it chooses where the popup
		// opens.
		int location[] = new int[2];
		view.getLocationOnScreen(location);

		// The popup opens above the row when its top lies below the status bar offset and at least
		// 100dp down. At 2x density a row at y=300 qualifies, since 300 ≥ 200. With a 200px popup
		// over a 600px row, the x offset is -100+300=200, which centers it; y moves up by the
		// popup height plus the row height.
		if (location[1] > 0 && Math.abs(location[1]) > com.belvalin.utils.DeviceUtils
				.dpToPx(getContext(), com.belvalin.utils.DeviceUtils.getStatusBarHeight())
				&& location[1] >= com.belvalin.utils.DeviceUtils.dpToPx(getContext(), 100)) {

			bgView.setBackgroundResource(R.drawable.j);

			popupWindow.showAsDropDown(view, -(width / 2) + view.getMeasuredWidth() / 2, -
					(popupHeight + view.getMeasuredHeight()));

		} else if (screenHeight - Math.abs(location[1] + view.getHeight()) >= com.belvalin.utils
				.DeviceUtils.dpToPx(getContext(), 50) + popupHeight) {

			bgView.setBackgroundResource(R.drawable.i);

			popupWindow.showAsDropDown(view, -(width / 2) + view.getMeasuredWidth() / 2, 0);

		} else {

			bgView.setBackgroundResource(R.drawable.j);

			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

		}
	}

	public void dismissCommentPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void detach() {
		// Pending delayed focus work is removed first, so it cannot touch the dialog after the
		// view is gone.
		mainHandler.removeCallbacksAndMessages(null);
		super.detach();
		commentNetPresenter.detach();
		commentDialogListener = null;
		if (commentDialog != null) {
			// The dialog outlives detach, so its hide listener is cleared to stop it calling back.
			commentDialog.setHideListener(null);
		}
	}

	CardListener postResultCallback = new CardListener<Boolean>() {
		@Override
		public void handle(ApiError apiError, Boolean postSuccess) {
			// postSuccess comes from CommentNetPresenter as returnedComment != null, so it is
			// never null here.
			if (commentDialog != null && postSuccess) {
				commentDialog.inputEdit.setText("");
			}
		}
	};

	public void createLoginDialog() {
		if (getActivity() != null) {
			if (loginDialog == null) {
				// Created once, with the shared login listener, and reused on later calls.
				loginDialog = new CommentLoginDialog(getActivity(), loginListener);
			}

			loginDialog.show();
		}
	}

	private void createCommentDialog(final NewsItem newsItem) {
		if (getActivity() == null) return;

		// The dialog object is reused. Each call sets its news item, reply target, hide listener
		// and presenter, and replaces its dismiss listener.
		if (commentDialog == null) {
			commentDialog = new CommentInputDialog(getActivity());
		}
		commentDialog.setNewsItem(newsItem);
		commentDialog.setReplyTo(replyComment);
		commentDialog.setHideListener(commentDialogListener);
		commentDialog.setPresenter(this);

		commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				// A non-empty draftText means a reply target was set, so the input is cleared
				// before the state is reset.
				if (!TextUtils.isEmpty(draftText)) {
					commentDialog.inputEdit.setText("");
				}
				if (commentDialogListener != null) commentDialogListener.hideComment();
				resetDialogState();
			}
		});
	}

	private void refreshUserInfo() {
		String anonymousName = AppConfig.getInstance().getAnonymousName();
		// The name and avatar are refreshed only when an anonymous name is stored and the dialog
		// exists.
		if (!TextUtils.isEmpty(AppConfig.getInstance().getAnonymousName())
				&& commentDialog != null) {
			commentDialog.nameView.setText(anonymousName);
			ImageLoader.getInstance().displayImage(AppConfig.getInstance().getAnonymousUserImg(),
					commentDialog.avatarView);
		}
	}

	private void setDialogHint(String hint) {
		if (commentDialog != null) {
			commentDialog.setHint(hint);
		}
	}

	private void showDialog() {
		// show is skipped when the dialog is already visible, so isCommentDialogShow only goes
		// true on a real show.
		if (commentDialog != null && !commentDialog.isShowing()) {
			isCommentDialogShow = true;
			commentDialog.show();
		}
	}

	/**
	 * Reset dialog state when dismiss
	 */
	private void resetDialogState() {
		replyComment = null;
		draftText = "";
		isCommentDialogShow = false;
		// After a reset, logged-in users get no hint and anonymous users get the default hint.
		if (UserSession.getInstance().isLoggedIn()) {
			commentDialog.inputEdit.setHint("");
		} else {
			commentDialog.inputEdit.setHint(getString(R.string.ar));
		}
	}

	public void showCommentDialog(NewsItem item) {
		showCommentDialog(item, null);
	}

	public void showCommentDialog(NewsItem item, Comment replyComment) {
		if (commentDialog != null) {
			// Any reply tip from an earlier reply is hidden before the dialog is reconfigured.
			commentDialog.hideReplyTip();
		}

		this.replyComment = replyComment;
		if (replyComment != null) {
			// The reply target's name becomes draftText, which later appears as the "@name : "
			// hint.
			draftText = replyComment.getUserName();
		}

		createCommentDialog(item);

		// Anonymous users get the AppConfig name and image and the default hint. Logged-in users
		// get the session user's name and portrait.
		if (!UserSession.getInstance().isLoggedIn()) {
			prepareCommentInput();
		} else {
			User user = UserSession.getInstance().getUser();
			setupCommentUser(user.name, user.portraitUrl);
			showPostCommentLayout();
			if (!TextUtils.isEmpty(draftText)) {
				setCommentEditText(draftText);
			}
		}
	}

	public void showPostCommentLayout() {
		if (commentDialog != null) {
			showDialog();
			commentDialog.rootLayout.setVisibility(View.VISIBLE);
			// Focus is requested 100 ms after showing. The keyboard opens only if focus was
			// granted, and then the view hides its action layout. detach removes this task if it
			// has not run yet.
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (commentDialog.inputEdit.requestFocus()) {
						commentDialog.showKeyboard();
					}
					if (getView() != null) ((CommentView) getView()).hideActionLayout();
				}
			}, 100);
		}
	}

	public void hideCommentDialog() {
		// Does nothing unless the input is visible. It then hides the layout and keyboard before
		// dismissing, and dismissing triggers the state reset.
		if (commentDialog != null && commentDialog.isInputVisible()) {
			if (commentDialog.isInputVisible()) {
				commentDialog.rootLayout.setVisibility(View.GONE);
			}
			commentDialog.hideKeyboard();
			dismissDialog();
		}
	}

	public boolean isCommentLayoutShowing() {
		return commentDialog != null && commentDialog.rootLayout.getVisibility() == View
				.VISIBLE;
	}

	public void releaseHostActivity() {
		if (commentDialog != null) {
			// After this commentDialog is null, so the next showCommentDialog builds a new dialog.
			commentDialog.rootLayout.clearHostActivity();
			commentDialog.rootLayout = null;
		}
		commentDialog = null;
	}

	public void setCommentEditText(String username) {
		if (commentDialog != null) {
			// For username "Ana" the hint is "@Ana : ", and the reply target is recorded on the
			// dialog.
			String hint = "@" + username + " : ";
			commentDialog.setHint(hint);
			commentDialog.setReplyTarget(replyComment, username);
		}
	}

	public void setupCommentUser(String name, String profileUrl) {
		if (commentDialog != null) {
			commentDialog.setUserInfo(name, profileUrl);
		}
	}

	public void setCommentDialogListener(CommentInputDialog.HideCommentListener commentDialogListener) {
		this.commentDialogListener = commentDialogListener;
	}

	public void dismissDialog() {
		if (commentDialog != null && commentDialog.isShowing()) {
			commentDialog.dismiss();
		}
	}

	public void setLoginReplyComment(Comment comment) {
		this.replyComment = comment;
		// A null comment leaves draftText at its previous value.
		if (this.replyComment != null) {
			draftText = this.replyComment.getUserName();
		}

		if (commentDialog != null) {
			commentDialog.setHint("");

			// The hint stays blank unless both a reply comment and its user name are present.
			if (replyComment != null && !TextUtils.isEmpty(draftText)) {
				setCommentEditText(draftText);
				commentDialog.setReplyTo(replyComment);
			}
		}
	}

	public class CommentLoginListener implements CommentLoginDialog.LoginListener {

		@Override
		public void onLogin() {
			if (getView() != null) {
				// The input is hidden first, then the view is asked to start its Facebook login.
				hideCommentDialog();
				((CommentView) getView()).doLoginFacebook();
			}
		}

		@Override
		public void onLogout() {
			// After logout the dialog shows the anonymous identity and the default hint again, and
			// an ActionMessage is posted.
			refreshUserInfo();
			showPostCommentLayout();
			setDialogHint(getString(R.string.ar));
			EventBus.getDefault().post(ActionMessage.ofThird());
		}
	}

}
