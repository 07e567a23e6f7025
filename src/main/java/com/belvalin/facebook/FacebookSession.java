package com.belvalin.facebook;

import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * A Facebook sign-in and share session bound to one screen.
 */
public interface FacebookSession {

    /**
     * The result arrives through the listener set with setUserListener.
     */
    void login();

    void logout();

    boolean isLoggedIn();

    void setUserListener(FacebookUserListener listener);

    /**
     * The screen hands its activity results here for the session to handle.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void shareContent(Context context, ShareContent content, ProgressListener listener);

    void sharePhoto(Context context, File file, ProgressListener listener);

    /**
     * Drops the screen and the listeners once the screen is gone.
     */
    void release();
}
