package com.belvalin.mvp.ui.main.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.beans.AppInfo;
import com.belvalin.config.AppConfig;
import com.belvalin.config.CustomizeCategoryConfig;
import com.belvalin.data.callback.NewsRecordTable;
import com.belvalin.listener.CardListener;
import com.belvalin.listener.EventHandler;
import com.belvalin.mvp.base.ChannelPresenter;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.guide.GuideManager;
import com.belvalin.mvp.ui.main.newslist.utils.TimeFormatter;
import com.belvalin.mvp.ui.main.view.MainView;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.CategoryApi;
import com.belvalin.push.common.PushClickHandler;
import com.belvalin.update.UpdatePresenter;
import com.belvalin.utils.CategoryUtils;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.PreferencesHelper;
import com.belvalin.utils.date.DateFormats;
import com.simple.mvp.MvpView;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

/**
 * Controls the main screen: channel loading and refresh, intents opening a category, guides, and
 * app updates.
 */
public class MainPresenter extends BasePresenter {
    /**
     * Static so MainHandler and other callers can read it; set in onResume and cleared in onStop.
     */
    private static boolean activityResumed = false;
    /**
     * Shared by all MainPresenter instances, so channel data outlives a single activity.
     */
    private static ChannelPresenter categoryCache = new ChannelPresenter();
    private GuideManager guideManager;
    private UpdatePresenter updatePresenter;
    private CategoryApi categoryRepository;
    private boolean promotionGuidePending;
    private View promotionView;
    private NewsRecordTable categoryCallback = new NewsRecordTable<List>() {
        @Override
        public void onResult(List data) {
            if (getView() != null) {
                MainView mv = (MainView) getView();
                mv.showChannels(data);
            }
        }
    };

    public MainPresenter() {
        this.handler = new MainHandler(this);
        this.updatePresenter = new UpdatePresenter();
        this.categoryRepository = ApiFactory.getCategoryApi();
        this.promotionGuidePending = false;
    }

    private boolean isWifiConnected() {
        return NetworkType.getCurrentType().equals("wifi");
    }

    public static void clearFirstInPref(Context context) {
        PreferencesHelper.getPreferences(context, "first.in").edit().clear().apply();
    }

    /**
     * A refresh is due when no fetch time is stored, when it cannot be parsed, or when at least
     * one day has passed since it.
     */
    private boolean isCategoryRefreshDue() {
        String categoryFetchTime = AppConfig.getInstance().getFetchCateTime();
        if (!categoryFetchTime.isEmpty()) {
            try {
                Date current = new Date();
                int refreshDays = 1;
                Date fetchedDate = DateFormats.getFormat().parse(categoryFetchTime);
                int daysBetween = TimeFormatter.daysBetween(current, fetchedDate);
                if (daysBetween < refreshDays) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public static boolean isActivityResume() {
        return activityResumed;
    }

    /**
     * Categories are fetched before guideManager is built, so guideManager is null until this
     * point.
     */
    public void attach(Context context, MainView view) {
        super.attach(context, view);
        fetchLatestCategories();
        this.guideManager = new GuideManager(context);
        updatePresenter.attach(context, view);
    }

    @Override
    public void attach(Context context, MvpView view) {
        attach(context, (MainView) view);
    }

    public void checkHasNewAppVersion() {
        updatePresenter.checkHasNewAppVersion();
    }

    @Override
    public void detach() {
        super.detach();
        updatePresenter.detach();
        // Drops pending guide messages so none reach a detached view.
        handler.removeCallbacksAndMessages(null);
        if (this.guideManager != null) {
            this.guideManager.release();
        }
    }

    public void fetchCategories() {
        // Network load runs when a refresh is due or on Wi-Fi, but never on the first launch.
        if (isCategoryRefreshDue() || isWifiConnected()) {
            // isFirstInApp also clears the first-launch flag, so only one call ever sees true.
            if (!isFirstInApp()) {
                categoryCache.loadFromNetwork(this.categoryCallback);
            }
        }
    }

    public void fetchCategoriesFromNet() {
        categoryCache.loadFromNetwork(this.categoryCallback);
    }

    public void fetchChosenChannel() {
        if (CustomizeCategoryConfig.getInstance().isCustomizeCate()) {
            categoryCache.fetchChosenChannels(new EventHandler<List>() {
                @Override
                public void handle(ApiError err, List data) {
                    // An empty list or a list of exactly one entry is ignored and leaves the
                    // current channels in place.
                    if (data != null && data.size() > 1) {
                        ChannelManager.getInstance().setMyChannels(data);

                        categoryCache.mergeChannels(data, ChannelManager.getInstance().getOtherChannels());
                        if (getView() != null) {
                            MainView mv = (MainView) getView();
                            mv.showChannels(data);
                        }
                    }
                }
            });
        }
    }

    public void fetchLatestCategories() {
        // Pending custom channels are uploaded first; categories are fetched only after the upload
        // reports true, so the server returns the new choice.
        if (CustomizeCategoryConfig.getInstance().isCustomizeCateUpload()) {
            categoryRepository.saveChosenCategories(ChannelManager.getInstance().getMyChannels(), new CardListener<Boolean>() {
                @Override
                public void handle(ApiError err, Boolean data) {
                    if (data != null && data) {
                        fetchCategories();
                    }
                }
            });
        } else {
            fetchCategories();
        }
    }

    public GuideManager getGuideMgr() {
        return this.guideManager;
    }

    public void handleCateIntent(Intent intent, List categories, ViewPager viewPager) {
        // Jumps to the category named in the intent when it is found, and reports the push click
        // only when a category is present.
        if (intent != null && intent.hasExtra("category")) {
            String cate = intent.getStringExtra("category");
            if (!TextUtils.isEmpty(cate)) {
                int index = CategoryUtils.indexOfCategory(categories, cate);
                if (index != -1 && viewPager != null) {
                    viewPager.setCurrentItem(index);
                }
                String pushId = intent.getStringExtra("push_id");
                if (!TextUtils.isEmpty(pushId)) {
                    PushClickHandler.handlePushIntent(getContext(), pushId, "category");
                }
            }
        }
    }

    /**
     * Reads and clears the flag in one call: true once, false afterwards until clearFirstInPref
     * runs.
     */
    public boolean isFirstInApp() {
        boolean isFirst = PreferencesHelper.getPreferences(getContext(), "first.in").getBoolean("is_first_in", true);
        if (isFirst) {
            PreferencesHelper.getPreferences(getContext(), "first.in").edit().putBoolean("is_first_in", false).apply();
        }
        return isFirst;
    }

    public void loadCategoriesFromDb() {
        categoryCache.load(categoryCallback);
    }

    public void onResume() {
        activityResumed = true;

        // Shows a promotion guide that was deferred because the screen was not yet ready.
        if(promotionGuidePending){
            showPromotionGuide(((MainView) getView()).getContentLayout(), promotionView);
        }
    }

    public void onStop() {
        activityResumed = false;
    }

    /**
     * Posted to the content layout so the guide is added after layout, when the container has a
     * size.
     */
    public void showBulletinGuide() {
        ((MainView) getView()).getContentLayout().post(new Runnable() {
            @Override
            public void run() {
                guideManager.showBulletinGuide(((MainView) getView()).getGuideContainer());
            }
        });
    }

    public void showOfflineDownloadedTipsWindow(ViewGroup rootView, int count) {
        if (rootView != null && count > 0) {
            guideManager.showOfflineDownloadedTips(rootView, count);
        }
    }

    public void showOfflineGuide() {
        ((MainView) getView()).getContentLayout().post(new Runnable() {
            @Override
            public void run() {
                guideManager.showOfflineGuide(((MainView) getView()).getGuideContainer());
            }
        });
    }

    public void showOfflineGuideAtCellularNet(ViewGroup rootView, View anchorView) {
        if (anchorView != null) {
            guideManager.showOfflineGuideAtCellular(rootView, anchorView);
        }
    }

    /**
     * The anchor is kept so onResume can retry; the guide is shown only when the activity is
     * resumed and the anchor is visible.
     */
    public void showPromotionGuide(ViewGroup rootView, View anchorView) {
        this.promotionView = anchorView;

        // when it's not ready, delay show this
        if(!activityResumed || anchorView == null || !anchorView.isShown()){
            promotionGuidePending = true;
            return;
        }

        // With 20 dp as 60 px and an anchor bottom of 400 px, the guide goes at x 60 and y 60 +
        // 400 + 30 = 490.
        int leftPadding = DeviceUtils.dpToPx(rootView.getContext(), 20);
        guideManager.showPromotionGuide(rootView,leftPadding,leftPadding + anchorView.getBottom() + 30);
        promotionGuidePending = false;
    }

    public void updateApplication(AppInfo info) {
        updatePresenter.updateApplication(info);
    }

    //region Handle message
    // Shown offline guide message
    private MainHandler handler;
    /**
     * Static with a weak reference so a queued message does not keep the presenter alive; messages
     * are dropped unless the presenter exists and the activity is resumed.
     */
    static class MainHandler extends Handler {
        WeakReference presenterRef;

        public MainHandler(MainPresenter presenter) {
            this.presenterRef = new WeakReference(presenter);
        }

        public void handleMessage(Message msg) {
            MainPresenter presenter = (MainPresenter) this.presenterRef.get();
            if (presenter != null && MainPresenter.activityResumed) {
                ViewGroup guideContainer = ((MainView) presenter.getView()).getGuideContainer();
                presenter.getGuideMgr().showOfflineGuide(guideContainer);
            }
        }
    }
    //endregion
}
