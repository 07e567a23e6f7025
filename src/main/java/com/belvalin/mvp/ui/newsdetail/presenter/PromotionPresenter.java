/*
 * Decides when reading an article counts for a promotion reward, and then either submits a read
 * record or shows a guide dialog. beginRead stores the list, web view and item, and after a
 * 3-second delay re-runs checkReadComplete with the last scroll values. checkReadComplete is
 * called with scroll progress and asks shouldSubmitPromotion, which needs the delay to have
 * passed, the page read to the bottom, content taller than the screen and no earlier submission.
 * Anonymous users get a read record reported after 200 ms; others get the dialog. Every runnable
 * runs on a main-looper handler that detach clears.
 */
package com.belvalin.mvp.ui.newsdetail.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.promotion.PromotionReadRecord;
import com.belvalin.dialog.promotions.DetailGuideDialog;
import com.belvalin.event.ActionMessage;
import com.belvalin.listener.EventHandler;
import com.belvalin.lite.R;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.newsdetail.view.NewsDetailView;
import com.belvalin.mvp.ui.newsdetail.widgets.QuickView;
import com.belvalin.mvp.ui.promotion.utils.PromotionAnalytics;
import com.belvalin.mvp.ui.promotion.utils.PromotionPrefs;
import com.belvalin.mvp.ui.promotion.widget.PromotionToast;
import com.belvalin.network.ApiError;
import com.belvalin.api.PromotionApi;
import com.belvalin.account.UserSession;
import com.belvalin.utils.ActivityStack;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.LanguageManager;
import com.belvalin.widgets.ScrollBarListView;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class PromotionPresenter extends BasePresenter {

    PromotionApi promotionRequester = new PromotionApi();

    /**
     * Must run before any submission can happen: until then quickView is null, and
     * readDelayElapsed is set only by this delayed runnable.
     */
    public void beginRead(ScrollBarListView listView, QuickView htmlTable, NewsItem newsItem) {
        this.scrollListView = listView;
        this.quickView = htmlTable;
        this.newsItem = newsItem;

        // allow submitting only after 3 seconds of reading
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                readDelayElapsed = true;
                checkReadComplete(readPercent, readPosition);
            }
        }, 3000);
    }

    ScrollBarListView scrollListView;
    QuickView quickView;
    NewsItem newsItem;
    float readPercent;
    int readPosition;

    public void checkReadComplete(float percent, int position) {
        // perform submitting logic
        this.readPercent = percent;
        this.readPosition = position;
        if (shouldSubmitPromotion()) {
            if (PromotionPrefs.isAnonymousUser())
                scheduleCheck();
            else
                showCheckInDialog();
        }
    }

    private boolean readDelayElapsed = false;
    /**
     * Once set by scheduleCheck, it blocks any further submission for this presenter.
     */
    private boolean promotionShown = false;

    Handler handler = new Handler(Looper.getMainLooper());

    private void scheduleCheck() {
        // Set before posting, so scroll events within the next 200 ms do not queue a second
        // submission.
        promotionShown = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PromotionReadRecord record = buildReadRecord();
                submitPromotion(record);
            }
        }, 200);
    }

    private void submitPromotion(PromotionReadRecord record) {
        // Skipped when detached (no context) or when buildReadRecord had no item or list.
        if (getContext() == null || record == null)
            return;
        record.screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        promotionRequester.reportPromotion(record, new EventHandler<JSONObject>() {
            @Override
            public void handle(ApiError error, JSONObject jsonObject) {
                // The response is saved whether or not an error came back. A toast appears only
                // when "gain_coins" is above 0.
                PromotionPrefs.savePromotion(jsonObject);
                if (error == null && jsonObject != null && jsonObject.optInt("gain_coins") > 0) {
                    PromotionToast.showResToast(getContext(), R.string.g5, jsonObject.optInt("gain_coins"));
                    PromotionAnalytics.logPromEvent("read_gain_coins");
                }
            }
        });
    }

    private DetailGuideDialog promotionDialog;

    private void showCheckInDialog() {
        // Shown at most once per presenter, and only while PromotionPrefs allows it. Each showing
        // increments the count. The view must be a NewsDetailView for the anchor cast.
        if (PromotionPrefs.hasFewPromTimes() && promotionDialog == null) {
            promotionDialog = new DetailGuideDialog(getContext());
            promotionDialog.setAnchorView(((NewsDetailView) getView()).getShareLayout());
            promotionDialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finishes every stacked activity except MainActivity, removing each through
                    // the iterator, before posting the check-in message and resetting the count.
                    Iterator<Activity> iterable = ActivityStack.getActivities().iterator();
                    while (iterable.hasNext()) {
                        Activity activity = iterable.next();
                        if (!(activity instanceof MainActivity)) {
                            activity.finish();
                            iterable.remove();
                        }
                    }
                    enterCheckInPage();
                    PromotionPrefs.resetPromTimes();
                }
            });
            promotionDialog.show();
            PromotionPrefs.incrementPromTimes();
        }
    }

    public static void enterCheckInPage() {
        enterCheckInPage("");
    }

    public static void enterCheckInPage(String url) {
        Bundle bundle = new Bundle();
        // An empty url posts a bundle with no "url" key.
        if (!TextUtils.isEmpty(url))
            bundle.putString("url", url);
        EventBus.getDefault().post(ActionMessage.ofBundle(bundle));
    }

    /**
     * Returns false when there is no web view or promotions are unusable. Otherwise every
     * condition below must pass.
     */
    private boolean shouldSubmitPromotion() {
        boolean shouldSubmit = false;
        if (quickView == null || !PromotionPrefs.isPromotionUsable()) {
            Log.e("", "### can not submit promotion request.");
        } else {
            int contentHeight = getContentHeight();
            Log.e("", "### read percent : " + readPercent + ", content height : " + contentHeight + ", screen = " + DeviceUtils.getScreenHeight(getContext()));
            // Anything up to about 0.9501 counts as not at the bottom. For example, 0.90 gives
            // -0.05, which is below 0.0001, so nothing is submitted; 0.97 gives 0.02 and passes.
            if (readPercent - 0.95f < 0.0001f) {
                // page not scrolled to bottom
            } else if (promotionShown || !readDelayElapsed) {
                // already submitted or still in the initial delay
            } else if (contentHeight < DeviceUtils.getScreenHeight(getContext())) {
                // content shorter than the screen
            } else {
                shouldSubmit = true;
            }
        }
        return shouldSubmit;
    }

    private PromotionReadRecord buildReadRecord() {
        PromotionReadRecord record = null;
        // Returns null unless both the item and the list were given to beginRead. First and last
        // touch stay unset when no touch-up was recorded.
        if (newsItem != null && scrollListView != null) {
            record = new PromotionReadRecord();
            record.newsId = newsItem.id;
            record.template = newsItem.template;
            record.readPosition = readPosition;
            record.contentHeight = getContentHeight();
            record.wordCount = countWords();
            record.scrollTime = scrollListView.getScrollTime();
            List<Point> touchRecords = scrollListView.getTouchUpRecords();
            record.touchCount = touchRecords.size();
            if (touchRecords.size() > 0) {
                Point firstRecord = touchRecords.get(0);
                record.firstTouch = new int[]{
                        firstRecord.x,
                        firstRecord.y
                };
                Point lastRecord = touchRecords.get(touchRecords.size() - 1);
                record.lastTouch = new int[]{
                        lastRecord.x,
                        lastRecord.y
                };
            }
        }
        return record;
    }

    protected int getContentHeight() {
        // Returns 0 without a web view, which fails the screen-height test in
        // shouldSubmitPromotion.
        return quickView != null ? quickView.getWebViewHeight() : 0;
    }

    private int countWords() {
        // Counts tokens split on StringTokenizer's default whitespace delimiters.
        return new StringTokenizer(newsItem.getContent()).countTokens();
    }

    public static boolean isPromotionUser(Context context) {
        // True only when a user is logged in and the language check passes.
        return UserSession.getInstance().isLoggedIn() && LanguageManager.getInstance().isEnglishOrHindi();
    }

    @Override
    public void detach() {
        super.detach();
        // Drops the pending delay and submit runnables so neither runs after detach.
        handler.removeCallbacksAndMessages(null);
    }
}
