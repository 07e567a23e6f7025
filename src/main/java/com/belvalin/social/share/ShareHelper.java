/*
 * Forwards sharing, photo sharing, login state and activity results to one FacebookSession. That
 * session is an AdNetworkSetup built from the activity passed to the constructor, and it lives as
 * long as the helper.
 */
package com.belvalin.social.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belvalin.facebook.FacebookSession;
import com.belvalin.facebook.FacebookUserListener;
import com.belvalin.facebook.ProgressListener;
import com.belvalin.facebook.ShareContent;
import com.belvalin.social.impl.AdNetworkSetup;

import java.io.File;

public class ShareHelper {

    FacebookSession shareProvider;

    public ShareHelper(Activity activity) {
        shareProvider = new AdNetworkSetup(activity);
    }

    public void release() {
        // The field is not cleared after release, so later calls still reach the released session.
        shareProvider.release();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the activity's results to the session unchanged, so results from flows the
        // session started can reach it.
        shareProvider.onActivityResult(requestCode, resultCode, data);
    }

    public void shareContent(Context context, ShareContent content, ProgressListener pl) {
        shareProvider.shareContent(context, content, pl);
    }

    public void shareImage(Context context, File file, ProgressListener pl) {
        // Image sharing maps to the session's sharePhoto with the file as given.
        shareProvider.sharePhoto(context, file, pl);
    }

    public void login(FacebookUserListener userListener) {
        // Registers the listener, then starts the Facebook login.
        shareProvider.setUserListener(userListener);
        shareProvider.login();
    }

    public void logout() {
        shareProvider.logout();
    }

    public boolean isLoggedIn() {
        return shareProvider.isLoggedIn();
    }
}
