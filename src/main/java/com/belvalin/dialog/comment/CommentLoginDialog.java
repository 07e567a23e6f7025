/*
 * Shows the current user with a logout action, or a tap-to-login name and avatar, and refreshes
 * that state each time it is shown because BaseTemplateDialog re-runs setupViews. A tap while
 * logged out calls the listener's onLogin, records analytics and closes the dialog. Logout goes
 * through a confirmation alert whose positive button logs out via a new SocialPresenter, switches
 * the views to the logged-out look and calls onLogout. The listener must be non-null, as both
 * paths call it without a check.
 */
package com.belvalin.dialog.comment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.config.AppConfig;
import com.belvalin.dialog.base.BaseTemplateDialog;
import com.belvalin.beans.User;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.presenter.SocialPresenter;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.account.UserSession;
import com.belvalin.widgets.image.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Dialog that shows the logged-in user or offers a login before commenting.
 */
public class CommentLoginDialog extends BaseTemplateDialog {

    CircleImageView avatarView;
    TextView nameView;
    TextView logoutView;
    Context context;
    private LoginListener listener;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

                // Taps while already logged in are ignored; onLogin runs before the dialog closes.
                if (!UserSession.getInstance().isLoggedIn()) {
                    listener.onLogin();
                    trackLogin();
                    dismiss();
                }

        }
    };

    public CommentLoginDialog(Context context, LoginListener listener) {
        super(context, R.style.jk);
        this.context = context;
        this.listener = listener;
    }

    private void trackLogin() {
        Map<String, String> map = new HashMap();
        // The platform value is a fixed string, not read from the session.
        map.put("platform", "facebook");
        FlurryAgent.logEvent("comment_login", map);
        AnalyticsEvents.logCommentLoginClick();
    }

    private void refreshUserState() {
        // The session is read on every show, so a login done since the last showing is picked up
        // here.
        if (UserSession.getInstance().isLoggedIn()) {
            logoutView.setVisibility(View.VISIBLE);
            nameView.setClickable(false);
            avatarView.setClickable(false);
            User u = UserSession.getInstance().getUser();
            nameView.setText(u.name); // User Name
            ImageLoader.getInstance().displayImage(u.portraitUrl, avatarView, ImageOptions.getPlaceholderOptions());

            // A fresh logout listener is set on each refresh while logged in.
            logoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmLogout();
                }
            });
        } else {
            logoutView.setVisibility(View.GONE);
            nameView.setClickable(true);
            avatarView.setClickable(true);
        }
    }

    private void confirmLogout() {
        // The alert's theme follows the app's night-mode setting.
        int theme = AppConfig.getInstance().isNightMode() ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_HOLO_LIGHT;

            new AlertDialog.Builder(context, theme)
                    .setTitle(R.string.g3)
                    .setPositiveButton(R.string.fa, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Order: log out, reset the views, then tell the listener; this dialog
                            // stays open.
                            SocialPresenter presenter = new SocialPresenter(MainActivity.showLoading());
                            presenter.attach(getContext(), null);
                            presenter.logout();
                            showLoggedOut();
                            listener.onLogout();
                        }
                    })
                    .setNegativeButton(R.string.b6, null)
                    .create().show();
    }

    /**
     * Updates the views in place instead of calling refreshUserState, so the name shows a fixed
     * string resource and the avatar shows the default drawable.
     */
    private void showLoggedOut() {
        logoutView.setVisibility(View.GONE);
        avatarView.setImageResource(R.drawable.hw);
        nameView.setText(R.string.h0);
        nameView.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bv;
    }

    @Override
    protected void setupViews() {
        avatarView = (CircleImageView) findView(R.id.jp);
        nameView = (TextView) findView(R.id.jq);
        logoutView = (TextView) findView(R.id.jo);
        refreshUserState();
    }

    @Override
    protected void bindListeners() {
        avatarView.setOnClickListener(clickListener);
        nameView.setOnClickListener(clickListener);
    }

    @Override
    public void show() {
        // super.show finds views and binds listeners before the show events are logged.
        super.show();
        FlurryAgent.logEvent("show_comment_login");
        AnalyticsEvents.logCommentLoginShow();
    }

    public interface LoginListener {
        public void onLogin();

        public void onLogout();
    }
}
