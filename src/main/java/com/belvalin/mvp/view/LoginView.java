/*
 * View callbacks for a completed login with its user, or a cancelled one.
 */
package com.belvalin.mvp.view;

import com.belvalin.beans.User;
import com.simple.mvp.MvpView;

public interface LoginView extends MvpView {
    void onLogin(User user);

    void onLoginCancel();
}
