/*
 * Bottom-anchored, full-width, dim-behind dialog for entering a comment or a reply to one. Sending
 * reads the trimmed text and rejects blank input with a toast. Otherwise it posts through the
 * presenter, as a reply when a reply target is set or as a top-level comment if not, asks the hide
 * listener to close the input and logs an analytics event. The reply target comes from setReplyTo
 * or setReplyTarget and is cleared when the window detaches. A weakly held text watcher keeps the
 * send button's selected state in step with whether the text is blank.
 */
package com.belvalin.dialog.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.comment.Comment;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.comments.presenter.CommentPresenter;
import com.belvalin.social.impl.AdNetworkSetup;
import com.belvalin.utils.helper.ToastUtils;
import com.belvalin.widgets.InterceptRelativeLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

/**
 * Bottom dialog for writing a comment or a reply.
 */
public class CommentInputDialog extends Dialog {

    /**
     * Reply target; null means the next send posts a top-level comment.
     */
    private Comment replyTo;
    public InterceptRelativeLayout rootLayout;
    private TextView sendView;
    public EditText inputEdit;
    public InputMethodManager inputMethodManager;
    private NewsItem newsItem;
    private Context context;
    private HideCommentListener hideListener;
    private InputTextWatcher textWatcher = null;
    public TextView nameView;
    public ImageView avatarView;
    private CommentPresenter presenter;
    private TextView replyTip;

    /**
     * Opens the login dialog only when a presenter is set and the ad network setup reports ready;
     * otherwise a tap on the name or avatar does nothing.
     */
    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (presenter != null && AdNetworkSetup.isReady()) {
                presenter.createLoginDialog();
            }
        }
    };

    public CommentInputDialog(Context context) {
        super(context, R.style.jk);
        // Stored before initViews, which needs it for the input method service and casts it to
        // Activity for the root layout, so the context must be an Activity.
        this.context = context;
        setContentView(getLayoutResId());
        initViews();
        initListeners();
    }

    private int getLayoutResId() {
        return R.layout.a4;
    }

    private void initListeners() {
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendComment();
            }
        });
        nameView.setOnClickListener(loginClickListener);
        avatarView.setOnClickListener(loginClickListener);
    }

    private void initViews() {
        rootLayout = (InterceptRelativeLayout) findViewById(R.id.e1);
        sendView = (TextView) findViewById(R.id.e8);
        inputEdit = (EditText) findViewById(R.id.e4);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        findViewById(R.id.e8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendComment();
            }
        });
        rootLayout.setHostActivity((Activity) context);

        nameView = (TextView) findViewById(R.id.e7);
        avatarView = (ImageView) findViewById(R.id.e6);
        replyTip = (TextView) findViewById(R.id.e3);
        // The reply tip starts hidden and is shown only by setReplyTarget.
        replyTip.setVisibility(View.GONE);

        textWatcher = new InputTextWatcher(this);
        inputEdit.addTextChangedListener(textWatcher);
    }

    private void sendComment() {
        // Blank input such as "   " trims to empty and only shows a toast; nothing is posted.
        if (TextUtils.isEmpty(getInputText())) {
            ToastUtils.showShortToast(context, R.string.bj);
        } else {
            String comment = getCommentText();
            if (!isLoggedIn()) {
                ToastUtils.showShortToast(context, R.string.fq);
            }
            // setPresenter and setNewsItem must be called before a send, since the presenter is
            // used here without a null check.
            if (replyTo != null) {
                presenter.postComment(newsItem, replyTo, comment);
            } else {
                presenter.postComment(newsItem, comment);
            }
            // The hide listener is optional; when set, it is told to hide the comment input after
            // each post.
            if (hideListener != null) {
                hideListener.hideComment();
            }

            AnalyticsEvents.logCommentSend();
        }
    }

    private String getInputText() {
        return inputEdit.getText().toString().trim();
    }

    private String getCommentText() {
        return replyTo != null ? getInputText() : inputEdit.getText().toString().trim();
    }

    private boolean isLoggedIn() {
        // Login state is read from the push manager's online flag.
        return BelvaLinApp.getInstance().getPushManager().isOnline();
    }

    /**
     * Called from both dismiss and onDetachedFromWindow, so it may run twice for one closing.
     */
    private void removeWatcher() {
        if (inputEdit != null && textWatcher != null) {
            inputEdit.removeTextChangedListener(textWatcher);
        }
    }

    public void setNewsItem(NewsItem newsItem) {
        this.newsItem = newsItem;
    }

    /**
     * Sets the target without showing the reply tip, unlike setReplyTarget.
     */
    public void setReplyTo(Comment replyTo) {
        this.replyTo = replyTo;
    }

    public void setReplyTarget(Comment replyTo, String name) {
        // A null comment or an empty name leaves the previous target and tip unchanged; otherwise
        // name "Ann" with content "hi" gives the tip "@Ann : hi".
        if (replyTo != null && !TextUtils.isEmpty(name)) {
            this.replyTo = replyTo;
            replyTip.setVisibility(View.VISIBLE);
            replyTip.setText("@" + name + " : " + replyTo.content);
        }
    }

    public void setHideListener(HideCommentListener hideListener) {
        this.hideListener = hideListener;
    }

    public void setPresenter(CommentPresenter presenter) {
        this.presenter = presenter;
    }

    public void setHint(String hint) {
        inputEdit.setHint(hint);
    }

    public void setUserInfo(String name, String avatarUrl) {
        nameView.setText(name);
        // The placeholder is set first so it shows until ImageLoader loads avatarUrl into the same
        // view.
        avatarView.setImageResource(R.drawable.kd);
        ImageLoader.getInstance().displayImage(avatarUrl, avatarView);
    }

    /**
     * Checks the root layout's visibility, not whether the dialog itself is showing.
     */
    public boolean isInputVisible() {
        return rootLayout.getVisibility() == View.VISIBLE;
    }

    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
    }

    public void showKeyboard() {
        inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideReplyTip() {
        replyTip.setVisibility(View.GONE);
    }

    @Override
    public void dismiss() {
        removeWatcher();
        super.dismiss();
    }

    @Override
    public void onAttachedToWindow() {
        Window w = getWindow();
        // Full width and bottom gravity are applied before super.onAttachedToWindow; assigning
        // flags replaces all existing window flags with FLAG_DIM_BEHIND alone.
        w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = w.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        w.setAttributes(params);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        removeWatcher();
        super.onDetachedFromWindow();
        // Clearing the target after detach makes the next showing post top-level comments unless a
        // new target is set; the reply tip's visibility is left to hideReplyTip.
        replyTo = null;
    }

    public interface HideCommentListener {
        public void hideComment();
    }

    // Marks the send button as selected while the input holds non-blank text
    static class InputTextWatcher implements TextWatcher {
        /**
         * Weak, so the watcher, which is held by the edit text, does not itself keep the dialog
         * reachable.
         */
        private WeakReference ownerRef;

        public InputTextWatcher(CommentInputDialog owner) {
            ownerRef = new WeakReference(owner);

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Returns early once the dialog has been collected.
            if (ownerRef == null || ownerRef.get() == null) {
                return;
            }
            // Reads the dialog's edit text rather than s; for "  a " the trimmed "a" selects the
            // send button, while "   " deselects it.
            String text = ((CommentInputDialog) ownerRef.get()).inputEdit.getText().toString();
            String trimedText = text.trim();
            if (!"".equals(trimedText)) {
                ((CommentInputDialog) ownerRef.get()).sendView.setSelected(true);
            } else {
                ((CommentInputDialog) ownerRef.get()).sendView.setSelected(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
