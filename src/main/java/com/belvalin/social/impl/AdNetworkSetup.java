package com.belvalin.social.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belvalin.beans.User;
import com.belvalin.facebook.FacebookSession;
import com.belvalin.facebook.FacebookUserListener;
import com.belvalin.facebook.ProgressListener;
import com.belvalin.facebook.ShareContent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.util.Arrays;

/**
 * Facebook SDK set-up, and the Facebook session of one screen: sign-in, sign-out and sharing
 * through the SDK.
 */
public class AdNetworkSetup implements FacebookSession {

    private Activity activity;
    /**
     * One per instance. onActivityResult must forward results here, or the login and share
     * callbacks never fire.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();
    private FacebookUserListener userListener;
    private ProgressListener shareListener;

    public AdNetworkSetup(Activity activity) {
        this.activity = activity;
    }

    public static void init(Context context) {
        FacebookSdk.sdkInitialize(context.getApplicationContext());
    }

    /**
     * True once the SDK has been initialized, so a Facebook sign-in can be offered.
     */
    public static boolean isReady() {
        return FacebookSdk.getApplicationContext() != null;
    }

    public static boolean isEnabled() {
        // Gives the same answer as isReady.
        return isReady();
    }

    /**
     * True while a Facebook session is signed in.
     */
    public static boolean isFacebookConnected() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    @Override
    public void login() {
        // After release the activity is null, and login does nothing.
        if (activity == null) {
            return;
        }
        // Registered again on every login, on the same callback manager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Codes sent to the listener: 200 success, -1 cancel, -2 error. Only success
                // carries a user.
                notifyUser(200, "ok", buildUser(loginResult.getAccessToken()));
            }

            @Override
            public void onCancel() {
                notifyUser(-1, "cancel", null);
            }

            @Override
            public void onError(FacebookException error) {
                // A null error still reports the text "error".
                notifyUser(-2, error != null ? error.getMessage() : "error", null);
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    private void notifyUser(int code, String msg, User user) {
        if (userListener != null) {
            userListener.onUserResult(code, msg, user);
        }
    }

    /**
     * When a profile is present, its id replaces the token's user id. The token string is kept
     * either way.
     */
    private static User buildUser(AccessToken token) {
        User user = new User();
        Profile profile = Profile.getCurrentProfile();
        if (token != null) {
            user.id = token.getUserId();
            user.token = token.getToken();
        }
        if (profile != null) {
            user.id = profile.getId();
            user.name = profile.getName();
            // The portrait is asked for at 200 by 200.
            user.portraitUrl = profile.getProfilePictureUri(200, 200).toString();
        }
        user.source = "facebook";
        return user;
    }

    @Override
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public boolean isLoggedIn() {
        return isFacebookConnected();
    }

    @Override
    public void setUserListener(FacebookUserListener listener) {
        this.userListener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * SocialPresenter puts the link of the article (share url, else source url) in description and
     * the prepared share text in imageUrl.
     */
    @Override
    public void shareContent(Context context, ShareContent content, ProgressListener listener) {
        if (content == null) {
            return;
        }
        // The article link sits in description, so it wins. url is used only when description is
        // empty.
        String link = !TextUtils.isEmpty(content.description) ? content.description : content.url;
        // An empty link gives a share with no content URL. imageUrl, the prepared text, goes out
        // as the quote.
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(TextUtils.isEmpty(link) ? null : Uri.parse(link))
                .setQuote(content.imageUrl)
                .build();
        createShareDialog(context, listener).show(linkContent);
    }

    @Override
    public void sharePhoto(Context context, File file, ProgressListener listener) {
        if (file == null) {
            return;
        }
        SharePhoto photo = new SharePhoto.Builder().setImageUrl(Uri.fromFile(file)).build();
        SharePhotoContent photoContent = new SharePhotoContent.Builder().addPhoto(photo).build();
        createShareDialog(context, listener).show(photoContent);
    }

    private ShareDialog createShareDialog(Context context, ProgressListener listener) {
        // Each new dialog replaces the share listener, so only the latest share is reported.
        shareListener = listener;
        // A context that is not an activity falls back to the constructor's activity, which is
        // null after release.
        Activity host = context instanceof Activity ? (Activity) context : activity;
        ShareDialog dialog = new ShareDialog(host);
        // Same codes as login: 200, -1 and -2. The error's details are not passed on.
        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                notifyShare(200);
            }

            @Override
            public void onCancel() {
                notifyShare(-1);
            }

            @Override
            public void onError(FacebookException error) {
                notifyShare(-2);
            }
        });
        return dialog;
    }

    private void notifyShare(int code) {
        if (shareListener != null) {
            shareListener.onProgress(code);
        }
    }

    @Override
    public void release() {
        // Results that arrive after this reach no listener.
        activity = null;
        userListener = null;
        shareListener = null;
    }
}
