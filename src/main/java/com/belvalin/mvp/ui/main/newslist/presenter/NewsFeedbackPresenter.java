/*
 * Collects feedback on a news item. A multi-select MenuDialog lists four reasons, and
 * FeedbackDialogCallback receives the dialog, the item and its list position. getReasonString
 * turns the chosen reasons into a small JSON-like string, and submitFeedback sends a reason string
 * for the item through CommentApi.
 */
package com.belvalin.mvp.ui.main.newslist.presenter;

import android.util.SparseArray;

import com.flurry.android.FlurryAgent;
import com.belvalin.beans.NewsItem;
import com.belvalin.dialogs.MenuDialog;
import com.belvalin.lite.R;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.net.api.CommentApi;
import com.belvalin.net.api.StoreFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsFeedbackPresenter extends BasePresenter {

    CommentApi commentApi = StoreFactory.commentStore();

    private List buildReasons(NewsItem item) {
        List reasons =
                new ArrayList();
        reasons.add(context.getString(R.string.e0));
        reasons.add(context.getString(R.string.av));
        // The third reason ends with the item's source.
        reasons.add(context.getString(R.string.e1) + item.source);
        reasons.add(context.getString(R.string.gm));
        return reasons;
    }

    final void submitFeedback(NewsItem item, String s, int position) {
        // The callback keeps the reason and the list position along with this presenter.
        commentApi.report(item.id, item.extra, s, new FeedbackCallback(this, s, position));
    }

    private void trackShield(String reason) {
        Map<String, String> params = new HashMap<>();
        params.put("reason", reason);
        FlurryAgent.logEvent("Shield", params);
    }

    public String getReasonString(SparseArray indexs) {

        StringBuilder sb = new StringBuilder();
        // SparseArray keys come out in ascending order. For example, {0: "a", 3: "x"} builds
        // "0;3:x;", and the method returns { "reason":"0;3:x;" } with a trailing space.
        for (int i = 0; i < indexs.size(); i++) {
            int iType = indexs.keyAt(i);
            sb.append(iType);
            // entries from the third reason on also carry their text
            if (iType >= 2) {
                sb.append(":").append(indexs.get(iType));
            }
            sb.append(";");
        }
        return "{ \"reason\":\"" + sb.toString() + "\" } ";
    }

    public void showFeedbackDialog(final NewsItem item, final int position) {

        List reasons = buildReasons(item);

        final MenuDialog dialog = new MenuDialog(context);
        dialog.setItems(reasons);
        dialog.setHeader(R.string.en);
        // Several reasons can be chosen before submitting.
        dialog.enableMultiSelect();
        dialog.enableSubmit();

        dialog.setItemCallback(new FeedbackDialogCallback(this, dialog, item, position));

        dialog.show();
    }
}
