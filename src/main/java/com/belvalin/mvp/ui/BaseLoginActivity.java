/*
 * Base for screens that can log in. Once data is ready it builds a SocialPresenter bound to the
 * activity and initialises ApiEndpoints with the application context. Facebook login, logout and
 * activity results are routed through that presenter, which is detached on destroy. Subclasses
 * override onLogin, which does nothing here.
 */
package com.belvalin.mvp.ui;

import android.content.Intent;

import com.belvalin.config3.ApiEndpoints;
import com.belvalin.beans.User;
import com.belvalin.mvp.view.LoginView;
import com.belvalin.mvp.ui.main.newslist.presenter.SocialPresenter;

public abstract class BaseLoginActivity extends BaseActionBarActivity implements LoginView {
    /**
     * Set once the presenter reports a cancelled login; nothing in this class clears it again.
     */
    protected boolean loginCancelled = false;
    protected SocialPresenter socialPresenter;

    public SocialPresenter getSocialPresenter() {
        return socialPresenter;
    }

    @Override
    protected void onDataReady() {
        socialPresenter = new SocialPresenter(this);
        socialPresenter.attach(this, this);
        ApiEndpoints.init(getApplicationContext());
    }

    @Override
    public void onLogin(User user) {

    }

    /**
     * Needs onDataReady to have run first, since the presenter is null until then.
     */
    public void loginToFacebook() {
        socialPresenter.loginToFacebook();
    }

    public void logout() {
        socialPresenter.logout();
    }

    @Override
    public void onLoginCancel() {
        loginCancelled = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (socialPresenter != null) {
            socialPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (socialPresenter != null) {
            socialPresenter.detach();
        }
    }
}
