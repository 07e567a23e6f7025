/*
 * Sends user reports about news items and video errors to the server through the shared article
 * action service, and passes the outcome back to an optional listener.
 */
package com.belvalin.mvp.ui.main.newslist.presenter.action;

import android.text.TextUtils;
import android.util.Log;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.lite.R;
import com.belvalin.listener.CardListener;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ArticleActionService;
import com.belvalin.utils.helper.ToastUtils;

public class ReportPresenter extends BasePresenter {

    /**
     * communication api between your app and server
     */
    private static ArticleActionService articleService = ApiFactory.getArticleActionService();


    /**
     * Static so it can be called without an attached presenter; it sends nothing for a null item
     * or an empty id, and passes no listener.
     */
    public static void reportYoutubeVideoError(NewsItem item) {
        if (item != null && !TextUtils.isEmpty(item.id)) {
            Log.e("", "### report video error");
            articleService.reportVideo(item, null);
        }
    }

    /**
     * @param dataRecord user Read NewsItem data
     */
    public void doReport(NewsReadRecord dataRecord, CardListener listener) {
        // Reports with no reason and no email.
        doReport(dataRecord, null, null, listener);
    }

    /**
     * @param dataRecord user Read NewsItem data
     */
    public void doReport(NewsReadRecord dataRecord, String reason, String obj, final CardListener listener) {
        // Without network only a toast is shown and the listener is never called.
        if (!hasNetwork()) {
            ToastUtils.showShortToast(getContext(), R.string.eu);
            return;
        }

        // The reason is put even when null; the email only when non-empty.
        dataRecord.extras.putString("reason", reason);
        if (!TextUtils.isEmpty(obj)) {
            dataRecord.extras.putString("email", obj);
        }

        articleService.reportRecord(dataRecord, new CardListener<Boolean>() {
            @Override
            public void handle(ApiError err, Boolean result) {
                if (listener != null) {
                    // A missing result reaches the listener as false.
                    listener.handle(err, result != null ? result.booleanValue() : false);
                }
                showError(err);
            }
        });
    }


}
