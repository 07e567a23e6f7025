/*
 * Drives Facebook login and sharing for the news list, and hands WhatsApp, Twitter and other share
 * targets to a SharePresenter. A Facebook login result goes through FacebookLoginListener to
 * loginWithFacebookUser, which exchanges it with the account API, stores the returned user in
 * UserSession, notifies the LoginView and re-registers push. attach must run before actions that
 * use getContext or getView. detach releases the ShareHelper, drops the activity and cancels a
 * pending push re-registration. The static isFacebookInstalled flag is refreshed on each Facebook
 * share call, so the share callback decides on its toast from the last check.
 */
package com.belvalin.mvp.ui.main.newslist.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.AppConfig;
import com.belvalin.event.ActionMessage;
import com.belvalin.event.campaign.CampaignTracker;
import com.belvalin.facebook.FacebookUserListener;
import com.belvalin.facebook.ProgressListener;
import com.belvalin.facebook.ShareContent;
import com.belvalin.beans.User;
import com.belvalin.lite.R;
import com.belvalin.listener.EventHandler;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.newslist.presenter.action.SharePresenter;
import com.belvalin.mvp.ui.promotion.utils.PromotionAnalytics;
import com.belvalin.mvp.view.LoginView;
import com.belvalin.network.ApiError;
import com.belvalin.api.AccountApi;
import com.belvalin.api.ApiFactory;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.push.common.PushHelper;
import com.belvalin.social.share.ShareHelper;
import com.belvalin.account.UserSession;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.LanguageManager;
import com.belvalin.utils.helper.ToastUtils;
import com.belvalin.utils.market.MarketLauncher;
import com.simple.mvp.MvpView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class SocialPresenter extends BasePresenter {
  private AccountApi apiClient = ApiFactory.createAccountApi();

  FacebookLoginListener loginListener = new FacebookLoginListener();
  Activity activity;
  ShareHelper facebookHelper;

  SharePresenter sharePresenter = new SharePresenter();
  private ProgressDialog progressDialog;
  private Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Static, so every instance sees the latest check; shareImageToFacebook and shareToFacebook set
   * it before sharing, and shareCallback reads it.
   */
  private static boolean isFacebookInstalled = false;
  /**
   * Toasts on progress code 200 only when the Facebook app was not found at the last check and the
   * activity is still held; other codes do nothing.
   */
  ProgressListener shareCallback = new ProgressListener() {
    @Override public void onProgress(int code) {
      if (code == 200 && !isFacebookInstalled && activity != null) {
        ToastUtils.showShortToast(activity, R.string.gx);
      }
    }
  };

  /**
   * The dialog is created only for a non-null activity; loginWithFacebookUser guards show and
   * dismiss with isActivityAlive, which also checks for null.
   */
  public SocialPresenter(Activity activity) {
    this.activity = activity;
    facebookHelper = new ShareHelper(activity);

    if (activity != null) {
      progressDialog = new ProgressDialog(activity);
      progressDialog.setOwnerActivity(activity);
    }
  }

  /**
   * The prepared share text goes into imageUrl and the first image's URL into url, or an empty
   * string when there are no images. The description falls back from subtitle to sourceName when
   * the subtitle is empty. item.images must be non-null.
   */
  private ShareContent createShareData(NewsItem item) {
    String text = sharePresenter.prepareShareText(item);
    ShareContent shareData = new ShareContent();
    shareData.imageUrl = text;
    shareData.title = item.getContent();
    shareData.url = item.images.size() > 0 ? ((ImageItem) item.images.get(0)).url : "";
    shareData.description = TextUtils.isEmpty(item.subtitle) ? item.sourceName : item.subtitle;
    shareData.hashtag = item.subtitle;
    shareData.quote = item.sourceName;
    return shareData;
  }

  public void attach(Context context, LoginView loginView) {
    super.attach(context, loginView);
    sharePresenter.attach(context, loginView);
  }

  /**
   * Entry point from the generic MVP base; the cast means the view must be a LoginView, or a
   * ClassCastException is thrown.
   */
  @Override public void attach(Context context, MvpView mvpView) {
    attach(context, (LoginView) mvpView);
  }

  /**
   * Removing all callbacks cancels a delayed push registration posted by refreshPushRegistration,
   * which would otherwise run after detach.
   */
  @Override public void detach() {
    super.detach();
    sharePresenter.detach();
    activity = null;
    facebookHelper.release();
    mainHandler.removeCallbacksAndMessages(null);
  }

  /**
   * The previous session is cleared first, so a failed login leaves the user logged out; the
   * result arrives in loginListener.
   */
  public void loginToFacebook() {
    clearSession();
    facebookHelper.login(loginListener);
  }

  /**
   * Push is re-registered right after clearing, so it is bound to the logged-out state.
   */
  public void logout() {
    clearSession();
    refreshPushRegistration();
  }

  /**
   * Must be forwarded from the host activity so the Facebook SDK inside ShareHelper can complete a
   * login or a share.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    facebookHelper.onActivityResult(requestCode, resultCode, data);
  }

  public void shareElectionToWhatsApp(File file, String url) {
    sharePresenter.shareImageToWhatsapp(file, url);
  }

  /**
   * Shares when logged in or when the app is installed; only when neither holds does it open the
   * store page instead. Analytics and the campaign counter are updated in all three branches,
   * including the store case.
   */
  public void shareImageToFacebook(File file) {
    isFacebookInstalled = DeviceUtils.isAppEnabled(BelvaLinApp.getInstance(), "com.facebook.katana");
    if (facebookHelper.isLoggedIn()) {
      shareFileToFacebook(file);
    } else if (!isFacebookInstalled) {
      // user does not login && fb is not installed, open fb market
      MarketLauncher.openMarket(getContext(), "com.facebook.katana");
    } else {
      shareFileToFacebook(file);
    }
    sharePresenter.flurryEvent("facebook");
    CampaignTracker.getInstance().incrementPhil();
  }

  public void shareNewsToFacebook(NewsItem newsItem) {
    ShareContent shareData = createShareData(newsItem);
    shareToFacebook(shareData, shareCallback);
    sharePresenter.flurryEvent("facebook");
    CampaignTracker.getInstance().incrementPhil();
  }

  /**
   * Here text is the package name that is checked and opened in the store; only when that app is
   * enabled does the share go to SharePresenter.
   */
  public void shareTo(String type, String image, String text, Uri promotionUri) {
    if (!DeviceUtils.isAppEnabled(getContext(), text)) {
      MarketLauncher.openMarket(getContext(), text);
    } else {
      sharePresenter.shareTo(type, image, text, promotionUri);
    }
  }

  /**
   * Shares directly when logged in to Facebook, when the Facebook app is installed, or when a
   * BelvaLin user session exists. Only when none of these hold does it ask for a Facebook login
   * first.
   */
  public void shareToFacebook(ShareContent share, ProgressListener callback) {
    isFacebookInstalled = DeviceUtils.isAppEnabled(BelvaLinApp.getInstance(), "com.facebook.katana");
    // login to fb first and then share
    if (facebookHelper.isLoggedIn()) {
      shareToFacebookSdk(share, callback);
    } else if (isFacebookInstalled || UserSession.getInstance().isLoggedIn()) {
      shareToFacebookSdk(share, callback);
    } else {
      // The share waits inside the login listener and is sent only after a valid Facebook result.
      requestFacebookLogin(share);
    }
  }

  public void shareToTwitter(NewsItem newsItem) {
    sharePresenter.shareToTwitter(newsItem);
  }

  public void shareToWhatsApp(NewsItem newsItem) {
    sharePresenter.shareToWhatsApp(newsItem);
  }

  /**
   * Exchanges the Facebook user for a BelvaLin user. If the backend returns no source, the Facebook
   * user's source is copied over.
   */
  private void loginWithFacebookUser(final User fbUser) {
    // log in to the belvalin backend with the facebook user
    if (isActivityAlive()) {
      progressDialog.show();
    }
    // The callback can arrive after detach; the dialog calls are guarded by isActivityAlive and
    // the view call by a null check.
    apiClient.login(fbUser, new EventHandler<User>() {
      @Override public void handle(ApiError error, User newsUser) {
        if (newsUser != null && TextUtils.isEmpty(newsUser.source)) {
          newsUser.source = fbUser.source;
        }
        if (isActivityAlive()) {
          progressDialog.dismiss();
        }
        // The registered flag and the session are set before the view and EventBus are told, so
        // listeners read the new user.
        if (error == null && newsUser != null) {
          AppConfig.getInstance().setRegistered(true);
          // login a registered user
          UserSession.getInstance().setUser(newsUser);
          if (getView() != null) {
            ((LoginView) getView()).onLogin(newsUser);
          }
          EventBus.getDefault().post(ActionMessage.ofSecond());
          // handleLoginResult toasts success only for a non-empty user id; an empty id gets the
          // failure toast and onLoginCancel, though the session was already set.
          SocialPresenter.this.handleLoginResult(newsUser);
          showError(error);
          refreshPushRegistration();
        } else {
          ToastUtils.showShortToast(getContext(), R.string.e1);
          // When the API gave no error object, the failure is logged with code -1 and the message
          // error.
          int code = error != null ? error.code : -1;
          String err = error != null ? error.message : "error";
          logLoginFailure("login_belvalin_failed", code, err);
        }
      }
    });
  }

  /**
   * Wraps the shared loginListener so the usual backend login still runs, and adds the share once
   * the Facebook result is valid.
   */
  private void requestFacebookLogin(final ShareContent shareData) {
    facebookHelper.login(new FacebookLoginListener() {
      @Override public void onUserResult(int code, String msg, User user) {
        loginListener.onUserResult(code, msg, user);
        // The share starts right after the Facebook result and does not wait for the backend login
        // started by loginListener.
        if (isLoginValid(code, user)) {
          // login and share
          shareToFacebookSdk(shareData, shareCallback);
        } else {
          ToastUtils.showShortToast(getContext(), R.string.e1);
        }
      }
    });
  }

  /**
   * Logs the facebook analytics event on each SDK share, in addition to any logging done by the
   * caller.
   */
  final void shareToFacebookSdk(ShareContent share, ProgressListener callback) {
    facebookHelper.shareContent(getContext(), share, callback);
    sharePresenter.flurryEvent("facebook");
  }

  private void shareFileToFacebook(File file) {
    facebookHelper.shareImage(getContext(), file, shareCallback);
  }

  /**
   * Records the failure with its code, its message and whether the Facebook app is enabled at the
   * time of the failure.
   */
  private void logLoginFailure(String event, int code, String errMsg) {
    Map<String, String> params = new HashMap<>();
    params.put("err_code", String.valueOf(code));
    params.put("err_msg", errMsg);
    params.put("install_fb",
        String.valueOf(DeviceUtils.isAppEnabled(BelvaLinApp.getInstance(), "com.facebook.katana")));
    PromotionAnalytics.logPromEventWithParams(event, params);
  }

  /**
   * clearUserData reads the current user's token, so it must run before clearUser drops that user.
   */
  private void clearSession() {
    clearUserData();
    facebookHelper.logout();
    UserSession.getInstance().clearUser();
  }

  private void handleLoginResult(User user) {
    if (getContext() != null) {
      if (user != null && !TextUtils.isEmpty(user.id)) {
        ToastUtils.showShortToast(getContext(), getContext().getString(R.string.e2));
      } else {
        ToastUtils.showShortToast(getContext(), getContext().getString(R.string.e1));
        if (getView() != null) {
          ((LoginView) getView()).onLoginCancel();
        }
      }
    }
  }

  private boolean isActivityAlive() {
    return activity != null && !activity.isFinishing();
  }

  private void clearUserData() {
    // Saves the current API host and the outgoing user's token through LanguageManager before the
    // session is cleared.
    LanguageManager.getInstance().savePushHost(getContext(), ApiEndpoints.getApiV1Url());
    LanguageManager.getInstance().saveLastTimeToken(getContext(), UserSession.getInstance().getUser().token);
  }

  /**
   * Unbinds push at once and registers again 5 seconds later on the main thread; the delay runs
   * through mainHandler so that detach can cancel it.
   */
  private void refreshPushRegistration() {
    PushHelper.unbindAll(getContext());
    mainHandler.postDelayed(new Runnable() {
      @Override public void run() {
        PushHelper.registerPush(getContext());
      }
    }, 5000);
  }

  /**
   * Default Facebook result handler, used by loginToFacebook and, through requestFacebookLogin,
   * before a deferred share.
   */
  class FacebookLoginListener implements FacebookUserListener {
    @Override public void onUserResult(int code, String msg, User fbUser) {
      if (isLoginValid(code, fbUser)) {
        // got facebook user, login with their user id
        loginWithFacebookUser(fbUser);
      } else {
        ToastUtils.showShortToast(getContext(), R.string.e1);
        logLoginFailure("fb_login_failed", code, msg);
      }
    }

    protected boolean isLoginValid(int code, User fbUser) {
      // A result counts only with code 200, a non-null user and a non-empty user id.
      return code == 200 && fbUser != null && !TextUtils.isEmpty(fbUser.id);
    }
  }
}
