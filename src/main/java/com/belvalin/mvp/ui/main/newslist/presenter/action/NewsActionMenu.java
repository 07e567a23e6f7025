/*
 * Shows a per-card menu for a news item and sends the user's dislike choice to the server.
 * showItemMenu picks a dialog. Sponsored items get a one-option dialog that calls shieldNews, and
 * other items get a four-option dialog whose selection goes to submitFeedback. Both encode reasons
 * with buildReasonJson and call unlikeItem on the article action service. On success the callback
 * logs analytics, posts a NewsItemRequest on the EventBus and shows a toast. The context passed to
 * the constructor is used for every string, dialog and toast here.
 */
package com.belvalin.mvp.ui.main.newslist.presenter.action;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.beans.NewsItem;
import com.belvalin.cache.NewsPreloader;
import com.belvalin.event2.ClickEvents;
import com.belvalin.dialog.ListDialog;
import com.belvalin.event.NewsItemRequest;
import com.belvalin.lite.R;
import com.belvalin.listener.CardListener;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ArticleActionService;
import com.belvalin.utils.helper.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsActionMenu {
    ArticleActionService newsService = ApiFactory.createArticleActionService();
    NewsActionPresenter presenter = new NewsActionPresenter();
    Context context;

    /**
     * The presenter is attached with this same context and null as its second argument.
     */
    public NewsActionMenu(Context context) {
        this.context = context;
        presenter.attach(this.context, null);
    }

    /**
     * Sends one fixed reason, key 3 with the same text the fourth action option shows. It logs and
     * posts only on a true result, and false or null shows the failure toast. Unlike
     * submitFeedback, it queues no not-interesting click event.
     */
    private void shieldNews(final NewsItem item) {

        SparseArray reasons = new SparseArray();
        reasons.put(3, context.getString(R.string.hm));
        newsService.unlikeItem(item, item.template, buildReasonJson(reasons), new CardListener() {
            public void handleResult(ApiError apiError, Boolean s) {
                if (context != null) {
                    if (s != null && s) {
                        logShieldEvent(context.getString(R.string.hm));
                        postStatusEvent(item);
                        ToastUtils.showShortToast(context, R.string.cs);
                    } else {
                        ToastUtils.showShortToast(context, R.string.cn);
                    }
                }
            }

            // A null result passes through the cast as null and lands in the failure branch, here
            // and in submitFeedback.
            @Override
            public void handle(ApiError e, Object result) {
                handleResult(e, (Boolean) result);
            }
        });
    }

    private void submitFeedback(final NewsItem item, final SparseArray reasons, final int position) {
        final String reasonJson = buildReasonJson(reasons);

        newsService.unlikeItem(item, item.template, reasonJson, new CardListener() {
            public void handleResult(ApiError apiError, Boolean s) {
                // A null result counts as failure; a null apiError gives code 0, so only the
                // success flag decides.
                boolean success = s == null ? false : s;
                if (context != null) {
                    int code = apiError != null ? apiError.code : 0;
                    // This is logged before the outcome is checked, so every response is recorded
                    // with the whole encoded reason string. shieldNews instead logs the plain
                    // text, and only on success.
                    logShieldEvent(reasonJson);

                    // error code 20007 is handled like a success
                    if (success || code == 20007) {
                        postStatusEvent(item);
                        sendFeedback(item.id, reasons);
                        ToastUtils.showShortToast(context, R.string.cs);
                    } else {
                        ToastUtils.showShortToast(context, R.string.cn);
                    }
                }
            }

            @Override
            public void handle(ApiError e, Object result) {
                handleResult(e, (Boolean) result);
            }
        });
    }

    private void logShieldEvent(String reason) {
        // flurry's analytics
        Map<String, String> articleLiked = new HashMap<>();
        articleLiked.put("reason", reason);
        FlurryAgent.logEvent("Shield", articleLiked);
        AnalyticsEvents.logShield(reason);
    }

    /**
     * Queues a not-interesting click event keyed by item id and the chosen reasons; only the
     * submitFeedback success path reaches this.
     */
    private void sendFeedback(String postId, SparseArray reasons) {
        NewsPreloader.getInstance().addNow(ClickEvents.notInteresting(postId, reasons));
    }

    /**
     * Index 8 is set before posting; any subscriber to NewsItemRequest on the default bus receives
     * the item.
     */
    private void postStatusEvent(NewsItem item) {
        NewsItemRequest request = new NewsItemRequest(item);
        request.index = 8;
        EventBus.getDefault().post(request);
    }

    /**
     * Single selection with no negative button. Confirming passes the selected items, as a
     * SparseArray, to submitFeedback and then dismisses the dialog.
     */
    private void showActionDialog(final NewsItem item, final int position) {
        List options = buildOptions(item);

        final ListDialog dialog = new ListDialog(context, R.style.jh);
        dialog.addItems(options);
        dialog.setPositiveText(R.string.fa);
        dialog.enableSingleSelect();
        dialog.hideNegative();
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback(item, dialog.getSelectedItems(), position);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The third entry appends the item's image URL to its label text. The fourth entry is the same
     * string shieldNews sends under key 3.
     */
    private List buildOptions(NewsItem item) {
        List options = new ArrayList();
        options.add(context.getString(R.string.ek));
        options.add(context.getString(R.string.az));
        options.add(context.getString(R.string.el) + item.imageUrl);
        options.add(context.getString(R.string.hm));
        return options;
    }

    /**
     * Only one option exists and initialSelection 0 preselects it, so confirming always runs
     * shieldNews; the dialog is dismissed before the request starts.
     */
    private void showShieldDialog(final NewsItem item, final int position) {
        List options = new ArrayList();
        options.add(context.getString(R.string.hm));

        final ListDialog dialog = new ListDialog(context, R.style.jh);
        dialog.initialSelection = 0;
        dialog.addItems(options);
        dialog.setPositiveText(R.string.fa);
        dialog.hideNegative();
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shieldNews(item);
            }
        });
        dialog.show();
    }

    /**
     * SparseArray keeps keys sorted, so entries come out in ascending key order. Keys below 2
     * contribute only the number, while keys 2 and up also add their value. Example: keys 1 and 3
     * with value T give { "reason":"1;3:T;" } followed by a space. An empty array gives an empty
     * reason.
     */
    public String buildReasonJson(final SparseArray reasons) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < reasons.size(); i++) {
            int key = reasons.keyAt(i);
            sb.append(key);
            if(key >= 2){
                sb.append(":").append(reasons.get(key));
            }
            sb.append(";");
        }
        return "{ \"reason\":\"" + sb.toString() + "\" } ";
    }

    /**
     * Sponsored items take the shield path; everything else gets the four-option feedback dialog.
     */
    public void showItemMenu(final NewsItem item, final int position) {
        if (item.isSponsored()) {
            showShieldDialog(item, position);
        } else {
            showActionDialog(item, position);
        }
    }
}
