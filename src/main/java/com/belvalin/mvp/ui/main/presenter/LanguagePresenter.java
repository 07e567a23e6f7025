/*
 * Switches the app to a new content language and reloads the user's channel categories, reporting
 * the outcome through LanguageListener. showLanguageDialog lets the user pick a language.
 * applyLanguage then clears caches, the database, the session, push and quick-read state, points
 * the API at the new host and calls registerAndFetchCategory. That method shows a progress dialog,
 * arms a 15-second timeout on the handler and requests the profile through WeakCategoryCallback.
 * Whichever comes first while changeCompleted is false, the response or the timeout, saves the
 * language and notifies the listener; the other is ignored.
 */
package com.belvalin.mvp.ui.main.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.config.AppConfig;
import com.belvalin.config.UserConfig;
import com.belvalin.dialog.LanguageDialog;
import com.belvalin.event.Label;
import com.belvalin.beans.User;
import com.belvalin.listener.EventHandler;
import com.belvalin.media.YouTubeVideoManager;
import com.belvalin.mvp.base.ChannelPresenter;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.channel.ChannelListProvider;
import com.belvalin.mvp.ui.main.newslist.presenter.a.RefreshTimer;
import com.belvalin.mvp.ui.main.newslist.utils.RecommendationCache;
import com.belvalin.mvp.ui.push.PushPreferences;
import com.belvalin.network.ApiError;
import com.belvalin.api.AccountApi;
import com.belvalin.api.ApiFactory;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.config3.ConfigManager;
import com.belvalin.sync.CategoryUpdater;
import com.belvalin.network2.NetworkManager;
import com.belvalin.offline.OfflineStorage;
import com.belvalin.push.common.PushHelper;
import com.belvalin.quickread.QuickReadManager;
import com.belvalin.quickread.QuickReadPresenter;
import com.belvalin.quickread.QuickReadSettings;
import com.belvalin.account.UserSession;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.CollectionUtils;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.LanguageManager;
import com.belvalin.utils.helper.AutoLocationManager;
import com.simple.database.DatabaseHolder;
import com.simple.mvp.MvpView;
import com.simple.net.RequestManager;
import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LanguagePresenter extends BasePresenter {
    /**
     * These are the page types passed to registerAndFetchCategory. In the failure and timeout
     * paths, MAIN_PAGE leads to onLanguageSelected and WELCOME_PAGE to onSkipped.
     */
    public static final int WELCOME_PAGE = 0;
    public static final int MAIN_PAGE = 1;
    /**
     * Static, so every LanguagePresenter saves channels through the same ChannelPresenter.
     */
    protected static ChannelPresenter helper = new ChannelPresenter();
    protected Handler handler;
    /**
     * Set true by onLanguageApplied and cleared only through setChangeCompleted. While it is true,
     * later responses and timeouts are ignored, and dismissing the progress dialog no longer
     * cancels requests.
     */
    private boolean changeCompleted = false;
    /**
     * Holds the language of the fetch in flight for the timeout path, which has no response to
     * read it from.
     */
    private String pendingLanguage;
    private AccountApi categoryFetcher;
    private LanguageListener listener;
    private ProgressDialog progressDialog;
    /**
     * Stays -1 until a fetch starts. With -1, the fallback paths call neither listener method.
     */
    private int pageType = -1;
    private LanguageDialog languageDialog;

    public LanguagePresenter() {
        categoryFetcher = ApiFactory.createAccountApi();
    }

    private void onCategoriesLoaded(String language, ApiError error, List channels) {
        // The first completion wins: onLanguageApplied sets changeCompleted, so a timeout message
        // arriving later does nothing.
        if (!changeCompleted) {
            onLanguageApplied(language);
            if (error == null && channels != null) {
                // The shared provider is refreshed only for a non-empty list. The list, even when
                // empty, is still passed to both ChannelManager setters and saved.
                if (!CollectionUtils.isNullOrEmpty(channels)) {
                    ChannelListProvider.refresh();
                }
                ChannelManager.getInstance().setMyChannels(channels);
                ChannelManager.getInstance().setOtherChannels(channels);
                helper.saveChannels(channels);
                refreshQuickRead();
                if (getView() != null) {
                    // On success the listener always gets onLanguageSelected, whatever the page
                    // type. An error or a null list goes through finishLoading instead.
                    listener.onLanguageSelected(language);
                }
            } else {
                finishLoading(language, pageType);
            }
        }
    }

    private void clearUserSession() {
        User guest = new User();
        AppConfig.getInstance().setRegistered(false);
        AppConfig.getInstance().setUser(guest);
        UserSession.getInstance().setUser(guest);
    }

    private void refreshQuickRead() {
        if (AppConfig.getInstance().isNotifyEnabled()) {
            QuickReadManager.getInstance().refresh("lang");
        }
    }

    private void registerPush() {
        PushHelper.unbindAll(getContext());
    }

    private void cancelRequests() {
        // The filter accepts every request, so all requests in the shared Volley queue are
        // cancelled, not only this presenter's.
        RequestManager.getInstance().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request request) {
                return true;
            }
        });
    }

    private void onFetchTimeout() {
        if (!changeCompleted) {
            onFetchFallback();
        }
    }

    private void onFetchFallback() {
        onLanguageApplied(pendingLanguage);
        finishRequest();
    }

    private void finishRequest() {
        if (getView() != null) {
            // No fresh list arrived on this path, so the channels already held by
            // ChannelListProvider are used.
            ChannelManager.getInstance().setMyChannels(ChannelListProvider.getChannels());
            if (pageType == MAIN_PAGE) {
                listener.onLanguageSelected(pendingLanguage);
            } else if (pageType == WELCOME_PAGE) {
                listener.onSkipped();
            }
        }
    }

    protected void finishLoading(String language, int page) {
        if (getView() != null) {
            ChannelManager.getInstance().setMyChannels(ChannelListProvider.getChannels());
            if (page == MAIN_PAGE) {
                listener.onLanguageSelected(language);
            } else if (page == WELCOME_PAGE) {
                listener.onSkipped();
            }
        }
    }

    protected boolean isSwitching() {
        return CategoryUpdater.refreshing;
    }

    @Override
    public void attach(Context context, MvpView mvpView) {
        super.attach(context, mvpView);
        createHandler();
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
    }

    /**
     * The handler built in createHandler treats message 0 as the fetch timeout, and resetHandler
     * removes it on detach.
     */
    protected void startTimeout() {
        Message msg = new Message();
        msg.what = 0;
        handler.sendMessageDelayed(msg, 15000);
    }

    protected void applyLanguage(String language) {
        // The outgoing language id, push host and user token are saved before clearUserSession and
        // saveLanguageId overwrite them.
        LanguageManager.getInstance().saveLastTime(getContext(), LanguageManager.getInstance().getLanguageId(getContext()));
        RequestManager.getInstance().clearCache();
        NetworkManager.getInstance().cancelOfflineRequests();
        if (listener != null) {
            listener.onError();
        }
        AutoLocationManager.getInstance().clearLocation();
        LanguageManager.getInstance().savePushHost(getContext(), ApiEndpoints.getBaseHost());
        LanguageManager.getInstance().saveLastTimeToken(getContext(), UserSession.getInstance().getUser().token);
        clearUserSession();
        LanguageManager.getInstance().saveLanguageId(getContext(), language);
        RecommendationCache.getRecommendations().clear();
        DatabaseHolder.getInstance().clearAll();
        LanguageManager.getInstance().resetCooperation();
        LanguageManager.getInstance().resetLocalCaches();
        LanguageManager.getInstance().clearNotificationsAndPush(getContext());

        AppConfig.getInstance().setFetchCateTime("");
        PushPreferences.getInstance().setPullPushId("");
        PushPreferences.getInstance().setOfflinePullPushId("");
        QuickReadPresenter.resetNewsIndex();
        QuickReadSettings.getInstance().getPreferences().edit().clear().apply();
        QuickReadManager.getInstance().destroy();
        OfflineStorage.getInstance().saveChannels(getContext(), new ArrayList());
        // languageDialog must already exist, so showLanguageDialog has to have run first.
        languageDialog.dismiss();
        // The API host is updated before the category fetch below starts.
        persistLanguage(language);
        registerAndFetchCategory(true, language, MAIN_PAGE);
        registerPush();
        YouTubeVideoManager.releaseAll();

        EventBus.getDefault().post(new Label(2));

    }

    protected void createHandler() {
        // Handler() binds to the looper of the calling thread, so attach must run on a thread with
        // a looper.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    onFetchTimeout();
                }
            }
        };
    }

    protected void showProgress(int pageType) {
        progressDialog = new ProgressDialog(getContext());
        // Dismissing clears the global refresh flag. If the switch has not completed, it also
        // cancels every pending request, so backing out of a cancelable welcome-page dialog stops
        // the fetch.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                CategoryUpdater.refreshing = false;
                if (!changeCompleted) {
                    cancelRequests();
                }
            }
        });
        // Only the main-page dialog is made non-cancelable.
        if (pageType == MAIN_PAGE) {
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    protected void persistLanguage(String language) {
        // The new host is derived from ConfigManager's language code for the context, and the
        // endpoint URLs are rebuilt from it.
        ApiEndpoints.setBaseHost(ConfigManager.getInstance().getLanguageCode(getContext()));
        ApiEndpoints.refreshUrls();
    }

    protected void onLanguageApplied(String language) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        changeCompleted = true;
        saveLanguagePrefs(language);
        OfflineStorage.getInstance().reset(getContext());
        new RefreshTimer().clearAll(getContext());
    }

    @Override
    public void detach() {
        super.detach();
        resetHandler();
    }

    protected void saveLanguagePrefs(String language) {
        // Clears the previous-language marker written by applyLanguage, then stores the new
        // language.
        LanguageManager.getInstance().saveLastTime(getContext(), "");
        LanguageManager.getInstance().setLanguage(getContext(), language);
    }

    public void registerAndFetchCategory(boolean userSubscribed, String language, int pageType) {
        // Does nothing while CategoryUpdater reports a refresh in progress.
        if (!isSwitching()) {
            pendingLanguage = language;
            this.pageType = pageType;
            startTimeout();
            showProgress(pageType);

            // With no network the timeout path runs at once and finishes with the current channel
            // list. The queued 15-second message then finds changeCompleted already set.
            if (!DeviceUtils.isNetworkConnected(BelvaLinApp.getInstance())) {
                onFetchTimeout();
            } else {
                UserConfig.getInstance().setUserSubscribed(userSubscribed);
                // The callback holds the presenter weakly, so a pending request does not keep it
                // alive.
                categoryFetcher.fetchUserProfile(new WeakCategoryCallback(language, this));
            }
        }
    }


    public void resetHandler() {
        if (handler != null) {
            // Removes the pending timeout so it cannot fire after detach.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void setChangeCompleted(boolean changeCompleted) {
        this.changeCompleted = changeCompleted;
    }

    public void setLanguageListener(LanguageListener listener) {
        this.listener = listener;
    }

    public void showLanguageDialog() {
        // The context is cast to Activity, so the presenter must be attached to one.
        if (getContext() == null || ((Activity) getContext()).isFinishing())
            return;
        languageDialog = new LanguageDialog(getContext());
        languageDialog.setListener(new LanguageDialog.OnLanguageSelectedListener() {
            @Override
            public void onLanguageSelected(String language) {
                applyLanguage(language);
            }
        });
        languageDialog.show();
    }

    public interface LanguageListener {
        void onSkipped();

        void onLanguageSelected(String language);

        void onError();
    }

    static class WeakCategoryCallback implements EventHandler {
        /**
         * Once the presenter is collected this reference is cleared, and results are then dropped,
         * as they are for a detached presenter.
         */
        WeakReference presenterRef;
        String language;

        public WeakCategoryCallback(String language, LanguagePresenter presenter) {
            this.presenterRef = new WeakReference(presenter);
            this.language = language;
        }

        @Override
        public void handle(ApiError error, Object data) {
            onListLoaded(error, (List) data);
        }

        public void onListLoaded(ApiError error, List subscribedCategories) {
            LanguagePresenter presenter = (LanguagePresenter) presenterRef.get();
            if (presenter != null && presenter.isAttached()) {
                presenter.onCategoriesLoaded(language, error, subscribedCategories);
            }
        }
    }
}
