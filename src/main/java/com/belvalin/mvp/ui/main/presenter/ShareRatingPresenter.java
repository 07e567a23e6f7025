/*
 * Keeps two launch counters in separate preference files, one for the rating prompt and one for
 * the share prompt, and decides from them when each prompt is due. A stored -1 means never show
 * that prompt: the add methods leave it there, while the reset methods return a counter to 0. The
 * context stored at attach is used by most instance methods, so attach must run before them.
 */
package com.belvalin.mvp.ui.main.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.dialog.feedback.RatingDialog;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.feedback.FeedbackActivity;
import com.belvalin.utils.PreferencesHelper;
import com.simple.mvp.MvpView;

/**
 * 提示用户分享和rating的dialog
 */
public class ShareRatingPresenter extends BasePresenter {

    public static final String RATING_APP_START_COUNT = "rating_count";
    public static final String SHARE_APP_STRAT_COUNT = "share_count";
    public static final String RATING_PREF_FILE = "rating_start_file";
    public static final String SHARE_PREF_FILE = "share_start_file";
    /**
     * First due counts; afterwards each prompt recurs every SHARE_RATING_DELAY_NUM counts.
     */
    public static final int RATING_FIRST_NUM = 4;
    public static final int SHARE_FIRST_NUM = 2;
    public static final int SHARE_RATING_DELAY_NUM = 20;

    private Context context;

    public static int getRatingCount(Context context) {
        SharedPreferences preferences = PreferencesHelper.getPreferences(context, RATING_PREF_FILE);
        return preferences.getInt(RATING_APP_START_COUNT, 0);
    }

    public static int getShareCount(Context context) {
        SharedPreferences preferences = PreferencesHelper.getPreferences(context, SHARE_PREF_FILE);
        return preferences.getInt(SHARE_APP_STRAT_COUNT, 0);
    }

    /**
     * 启动次数+1
     */
    public void addRatingCount() {
        // Skipped when the counter is -1, so an opt-out survives later increments; commit writes
        // synchronously.
        int ratingCount = getRatingCount(context);
        if (ratingCount != -1) {
            PreferencesHelper.getPreferences(context, RATING_PREF_FILE).edit().putInt(RATING_APP_START_COUNT, ratingCount + 1).commit();
        }
    }

    /**
     * 启动次数+1
     */
    public void addShareCount() {
        int shareCount = getShareCount(context);
        if (shareCount != -1) {
            PreferencesHelper.getPreferences(context, SHARE_PREF_FILE).edit().putInt(SHARE_APP_STRAT_COUNT, shareCount + 1).commit();
        }
    }

    @Override
    public void attach(Context context, MvpView view) {
        super.attach(context, view);
        this.context = context;
    }

    /**
     * 每隔20次启动显示一次
     * <p/>
     * rateCount第4次启动时显示
     * (rateCount-4)%20==0 再次显示
     */
    public boolean isNeedRating() {
        // debug模式永远返回false
        if (BelvaLinApp.isTestMode()) {
            return false;
        }
        int rateCount = getRatingCount(context);
        //不再显示
        if (rateCount == -1) {
            return false;
        }
        // Example: counts 4, 24 and 44 give true; 5, 14, 23 and -1 give false.
        if (rateCount == RATING_FIRST_NUM || (rateCount - RATING_FIRST_NUM >= SHARE_RATING_DELAY_NUM &&
                (rateCount - RATING_FIRST_NUM) % SHARE_RATING_DELAY_NUM == 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否需要显示分享对话框
     */
    public boolean isNeedShare() {

        if (BelvaLinApp.isTestMode()) {
            return false;
        }
        int shareCount = getShareCount(context);
        if (shareCount == -1) {
            return false;
        }
        // Same rule offset by SHARE_FIRST_NUM: counts 2, 22 and 42 are due.
        if (shareCount == SHARE_FIRST_NUM || (shareCount - SHARE_FIRST_NUM >= SHARE_RATING_DELAY_NUM &&
                (shareCount - SHARE_FIRST_NUM) % SHARE_RATING_DELAY_NUM == 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否从不显示rating对话框
     */
    public boolean isNeverShowRattingDialog() {
        return getRatingCount(getContext()) == -1;
    }

    /**
     * 不再显示rating dialog
     */
    public void neverRatingDialogShow() {
        // Writing -1 stops both isNeedRating and shouldPresentRatingDialog from showing the prompt
        // until resetRatingCount runs.
        PreferencesHelper.getPreferences(context, RATING_PREF_FILE).edit().putInt(RATING_APP_START_COUNT, -1).commit();
    }

    /**
     * 不再显示share dialog
     */
    public void neverShareDialogShow() {
        PreferencesHelper.getPreferences(context, SHARE_PREF_FILE).edit().putInt(SHARE_APP_STRAT_COUNT, -1).commit();
    }

    /**
     * rating 数目归为0
     */
    public void resetRatingCount() {
        // Counting restarts from 0, so the prompt is next due when increments bring it back to
        // RATING_FIRST_NUM.
        PreferencesHelper.getPreferences(context, RATING_PREF_FILE).edit().putInt(RATING_APP_START_COUNT, 0).commit();
    }

    /**
     * share 数目归为0
     */
    public void resetShareCount() {
        PreferencesHelper.getPreferences(context, SHARE_PREF_FILE).edit().putInt(SHARE_APP_STRAT_COUNT, 0).commit();
    }

    public void shouldPresentRatingDialog(int drawerGravity) {
        // Shown only for drawer gravity 2 or 5 and only while rating is not opted out; the launch
        // count is not checked here, and confirming opens the feedback screen.
        if ((drawerGravity == 2 || drawerGravity == 5)
                && !isNeverShowRattingDialog()) {
            final RatingDialog dialog = new RatingDialog(getContext());
            dialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(getContext(), FeedbackActivity.class));
                }
            });
            dialog.show();
            AnalyticsEvents.logEventOnly("prom_show_rating");
        }
    }


}
