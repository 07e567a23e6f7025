/*
 * Shows a news item's comments in a paged list, with an optional header of hot comments, an input
 * bar that opens a comment dialog, and a celebration animation after a post. onViewsReady reads
 * the intent, creates the CommentPresenter and the main adapter, then posts the first fetch.
 * Results come back through onFetchedComments, onLoadMoreComment and onPostComment. Scrolling to
 * the end asks for the page after the last comment's id. Both adapters send likes, replies and
 * text clicks to the presenter, and NewsItemRequest events from EventBus can replace the news
 * item.
 */
package com.belvalin.mvp.ui.comments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.adapter.CommentAdapter;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.comment.Comment;
import com.belvalin.beans.comment.CommentList;
import com.belvalin.dialog.comment.CommentInputDialog;
import com.belvalin.event.NewsItemRequest;
import com.belvalin.beans.User;
import com.belvalin.listener.ClickListener;
import com.belvalin.lite.R;
import com.belvalin.mvp.base.NewsPresenter2;
import com.belvalin.mvp.ui.BaseLoginActivity;
import com.belvalin.mvp.ui.comments.presenter.CelebrationPresenter;
import com.belvalin.mvp.ui.comments.presenter.CommentPresenter;
import com.belvalin.mvp.ui.comments.view.CelebrationView;
import com.belvalin.mvp.ui.comments.view.CommentView;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemResolver;
import com.belvalin.utils.CollectionUtils;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.widgets.FallCelebrateLayout;
import com.belvalin.widgets.ListLinearLayout;
import com.belvalin.widgets.LoadMoreListView;
import com.belvalin.widgets.image.LoadingImageView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Comment page show news-based comments.
 *
 */
public class CommentsActivity extends BaseLoginActivity
        implements CelebrationView, CommentView {

    private RelativeLayout inputLayout;
    /**
     * Stays null until hot comments arrive; scrollToComments relies on this to pick position 0 or
     * 1.
     */
    private View headerView;
    private LoadMoreListView commentList;
    private LoadingImageView loadingView;
    private TextView emptyView;
    private CommentAdapter adapter;
    private CommentAdapter hotAdapter;
    private ListLinearLayout hotList;
    /**
     * Read from the intent at start-up and replaced by index-7 NewsItemRequest events; every
     * presenter call uses the current value.
     */
    private NewsItem newsItem;
    /**
     * Comment from the "reply_comment" extra; it is passed to the dialog opened from the input bar
     * or on start-up.
     */
    private Comment replyComment;
    /**
     * Comes from the "comment_type" extra, default 0; a value of 1 opens the comment dialog about
     * a second after start-up.
     */
    private int commentType;
    /**
     * The comment whose reply button was last tapped; a text click in the hot list clears it, and
     * onLogin passes it to the presenter as the reply target.
     */
    private Comment selectedComment;
    private CommentPresenter presenter;
    /**
     * Used only to delete the news item after a comment is posted.
     */
    private NewsPresenter2 newsCache = NewsPresenter2.newInstance();

    //for celebration.
    private ViewStub celebrationStub;
    /**
     * Inflated from celebrationStub on the first celebration and reused afterwards, since a
     * ViewStub can be inflated only once.
     */
    private FallCelebrateLayout celebrationLayout;
    private CelebrationPresenter celebrationPresenter = new CelebrationPresenter();

    /* After fetch comments from backend, show comments list and loading state.  */
    private void onCommentsLoaded() {
        // Stops the loading image before the list is shown.
        loadingView.resetView();
        showCommentList();
    }

    /* Creates the comment presenter, which closes its dialog when the comment is hidden. */
    private void showLoading() {
        // Must run before any listener fires or the first fetch is posted, since all of them call
        // through presenter.
        presenter = new CommentPresenter();
        presenter.attach(this, this);
        presenter.setCommentDialogListener(new CommentInputDialog.HideCommentListener() {
            @Override
            public void hideComment() {
                presenter.dismissDialog();
            }
        });
    }

    /* Bind comments with hot adapter & header view. */
    private void showHotComments(List<Comment> comments) {
        // A null or empty list adds no header and leaves headerView null.
        if (comments == null || comments.size() <= 0) {
            return;
        }

        // Inflated without a parent; addHeaderView below attaches it to the list.
        headerView = LayoutInflater.from(this).inflate(R.layout.d1, null);
        hotList = (ListLinearLayout) headerView.findViewById(R.id.nj);

        hotAdapter = new CommentAdapter(R.layout.b_);
        hotAdapter.setListener(new CommentAdapter.CommentActionListener() {
            @Override
            public void clickCommentText(View view, Comment comment) {
                // A text click in the hot list drops any pending reply target; the main list's
                // handler leaves it unchanged.
                selectedComment = null;
                presenter.clickCommentText(view, comment, newsItem);
            }

            @Override
            public void commentReply(Comment comment, String text) {
                //try to post a reply comment
                selectedComment = comment;
                presenter.showCommentDialog(newsItem, selectedComment);
            }
        });
        hotAdapter.setLikeListener(new ClickListener<Comment>() {
            @Override
            public void onClick(Comment comment) {
                likeComment(comment);
            }

            public void likeComment(Comment comment) {
                presenter.like(newsItem, comment);
            }
        });
        hotAdapter.addAll(comments);
        hotList.setAdapter(hotAdapter);
        headerView.setPadding(0, DeviceUtils.dpToPx(this, 15.0F), 0, 0);
        // As a ListView header, it sits at position 0 above every comment row.
        commentList.addHeaderView(headerView);
    }

    /* Append later loaded comments to adapter */
    private void appendComments(List<Comment> comments) {
        // Drops entries already in the adapter, matched by equals, so overlapping pages add no
        // duplicates; this changes the caller's list in place. Example: the adapter holds A,B and
        // the page is B,C, so only C is appended.
        comments.removeAll(adapter.getItems());
        adapter.getItems().addAll(comments);
        // A redraw is needed because the items were added straight to the adapter's backing list.
        adapter.notifyDataSetChanged();
    }

    /* Setup comment adapter */
    private void onCommitSuccess() {
        // The main list's adapter uses the default layout, unlike the hot adapter; it must exist
        // before commentList.setAdapter in onViewsReady.
        adapter = new CommentAdapter();
        adapter.setLikeListener(new ClickListener<Comment>() {
            @Override
            public void onClick(Comment comment) {
                likeComment(comment);
            }

            public void likeComment(Comment comment) {
                presenter.like(newsItem, comment);
            }
        });

        adapter.setListener(new CommentAdapter.CommentActionListener() {
            @Override
            public void clickCommentText(View view, Comment comment) {
                presenter.clickCommentText(view, comment, newsItem);
            }

            @Override
            public void commentReply(Comment comment, String text) {
                // Remembered so that onLogin can hand it to the presenter as the reply target.
                selectedComment = comment;
                presenter.showCommentDialog(newsItem, comment);
            }
        });
    }

    /* Init comment type, news item & reply comment */
    private void onCommitFailure() {
        newsItem = openDialog();
        // Without an intent, commentType stays 0 and replyComment stays null, so no dialog opens
        // on start-up.
        if (getIntent() == null) {
            return;
        }
        commentType = getIntent().getIntExtra("comment_type", 0);
        replyComment = getIntent().getParcelableExtra("reply_comment");
    }

    private NewsItem openDialog() {
        // Reads the news item from this activity's intent through NewsItemResolver.
        return NewsItemResolver.getNewsItem(getIntent());
    }

    /* After view created, try fetch comments from backend */
    private void clearPendingImageTasks() {
        // Starts the first page fetch; the presenter answers through onFetchedComments.
        presenter.fetchCommentsFromServer(newsItem);
    }

    /* Load the comments that follow the last one in the list. */
    private void loadMoreComments() {
        // Skipped when the list is empty, since there is then no last id to page from.
        if (adapter != null && adapter.getCount() > 0) {
            presenter.loadMoreComments(newsItem, getLastCommentId());
        }
    }

    /* Scroll to the first comment, below the header if there is one. */
    private void scrollToComments() {
        if (commentList != null) {
            // With a hot-comment header at position 0, the first comment row is at position 1.
            commentList.setSelection(headerView == null ? 0 : 1);
        }
    }

    private String getLastCommentId() {
        // Stays empty when nothing is loaded; loadMoreComments checks that the list is not empty
        // before it asks for this.
        String lastId = "";
        if (adapter != null && adapter.getCount() > 0) {
            int count = adapter.getCount();
            // The last adapter item's id is the cursor passed to loadMoreComments.
            Comment comment = (Comment) adapter.getItems().get(count - 1);
            lastId = comment.id;
        }
        return lastId;
    }

    /**
     * The input bar stays visible, so a first comment can still be written.
     */
    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        commentList.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
    }

    private void showCommentList() {
        emptyView.setVisibility(View.GONE);
        commentList.setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the input bar while the first fetch runs; onCommentsLoaded or showEmptyState shows it
     * again.
     */
    private void showLoadingState() {
        emptyView.setVisibility(View.GONE);
        commentList.setVisibility(View.GONE);
        inputLayout.setVisibility(View.GONE);
        loadingView.showLoading();
    }

    @Override
    public void doLoginFacebook() {
        super.loginToFacebook();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a0;
    }

    @Override
    protected void onViewsReady() {
        super.onViewsReady();
        // Intent data is read first, so newsItem, commentType and replyComment are set before any
        // listener or posted task uses them.
        onCommitFailure();

        TextView titleView = findViewByIdAndCast(R.id.to);
        titleView.setText(R.string.bk);
        commentList = findViewByIdAndCast(R.id.d8);
        loadingView = findViewByIdAndCast(R.id.d_);
        loadingView.setImageResource(R.drawable.a0);
        emptyView = findViewByIdAndCast(R.id.d9);
        inputLayout = findViewByIdAndCast(R.id.ir);
        // Creates the presenter before any listener is wired and before the fetch is posted.
        showLoading();
        // Builds the main adapter, which commentList.setAdapter below needs to be non-null.
        onCommitSuccess();

        //Comment click logic
        inputLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                presenter.showCommentDialog(newsItem, replyComment);
            }
        });

        //Comment list view setup
        commentList.setAdapter(adapter);
        // Reaching the end of the list requests the next page.
        commentList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreComments();
            }
        });

        // Posted to run on a later turn of the UI thread, after onViewsReady returns; it shows the
        // loading state, then fetches.
        commentList.post(new Runnable() {
            @Override public void run() {
                showLoadingState();
                clearPendingImageTasks();
            }
        });

        // Runs about 1000 ms later; by then the loading state may have hidden the input bar, hence
        // the visibility check.
        commentList.postDelayed(new Runnable() {
            @Override public void run() {
                if (commentType == 1) {
                    //Make the input panel visible before opening the dialog.
                    if (inputLayout.getVisibility() == View.GONE) {
                        inputLayout.setVisibility(View.VISIBLE);
                    }
                    presenter.showCommentDialog(newsItem, replyComment);
                }
            }
        }, 1000);

        // Registers for NewsItemRequest events, handled in onEventMainThread; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        //Celebration init
        celebrationStub = findViewByIdAndCast(R.id.da);
        // Attached with the application context and this activity as its CelebrationView.
        celebrationPresenter.attach(getApplicationContext(),this);
    }

    /**
     * Left empty, so the call has no effect here.
     */
    @Override
    public void hideActionLayout() {
    }

    @Override
    public void likeSuccess(Comment comment) {
        // The same comment can appear in both lists, so each adapter that exists gets the update.
        if (adapter != null) {
            adapter.updateComment(comment);
        }
        if (hotAdapter != null) {
            hotAdapter.updateComment(comment);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open comment dialog; only a second press leaves the page.
        if (presenter.isCommentDialogShow) {
            presenter.dismissDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onViewsReady, so no more events reach a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        celebrationPresenter.detach();
        presenter.detach();
    }

    /* Accept news-update events */
    public void onEventMainThread(NewsItemRequest event) {
        // Only index 7 is handled: it replaces newsItem and preloads celebration images; any other
        // index is ignored.
        switch (event.index) {
            case 7:
                newsItem = event.newsItem;
                celebrationPresenter.preloadCelebrationImages();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFetchedComments(CommentList commentList) {
        // Runs on every fetch result; with no hot comments, no header is added.
        showHotComments(commentList.hotComments);
        if (!CollectionUtils.isNullOrEmpty(commentList.comments)) {
            // A non-empty page brings back the list view before the rows are appended.
            onCommentsLoaded();
            appendComments(commentList.comments);
        } else {
            showEmptyState();
        }
        // Always ends the list's loading state, even when nothing came back.
        this.commentList.finishLoading();

        //Preload celebration animation for potential celebration.
        celebrationPresenter.preloadCelebrationImages();
    }

    @Override
    public void onLoadMoreComment(List comments) {
        // A null or empty page adds nothing but still ends the loading state.
        if (!CollectionUtils.isNullOrEmpty(comments)) {
            appendComments(comments);
        }
        commentList.finishLoading();
    }

    @Override
    public void onLogin(User user) {
        super.onLogin(user);
        // After login, restores the comment input layout, the user's name and portrait, and the
        // reply target chosen before login.
        presenter.showPostCommentLayout();
        presenter.setupCommentUser(user.name, user.portraitUrl);
        presenter.setLoginReplyComment(selectedComment);
    }

    @Override
    public void onPostComment(Comment comment) {
        if (comment != null) {
            //If comment list view is empty, we should show comment list view as well.
            if (adapter.getItems().size() <= 0) {
                showCommentList();
            }
            // addFirst puts the new comment at the top, where scrollToComments then lands.
            adapter.addFirst(comment);
            // rank grows by one for each posted comment, and the news item is then deleted from
            // newsCache.
            newsItem.rank++;
            newsCache.delete(newsItem);
            scrollToComments();
            //Comment could potential trigger celebration.
            celebrationPresenter.shouldStartCelebrateAnim();
        }
    }

    /* Celebration animation start */
    @Override
    public void startCelebrateAnim(List urls) {
        // The stub is inflated only on the first call; later calls reuse the same layout.
        if (celebrationLayout == null) {
            celebrationLayout = (FallCelebrateLayout) celebrationStub
                    .inflate()
                    .findViewById(R.id.le);
        }
        celebrationLayout.startCelebration(urls);
    }
}
