/*
 * Sends the partnership form to the feedback API through one of two calls, one for issues and one
 * for media cooperation. Both show loading, send the same text built by buildInfo together with
 * the email, and map the Boolean reply to onCommitSuccess or onCommitFailure on the attached view.
 */
package com.belvalin.mvp.ui.cooperation.presenter;

import android.text.TextUtils;

import com.belvalin.listener.CardListener;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.cooperation.view.PartnershipView;
import com.belvalin.mvp.ui.cooperation.model.PartnershipInfo;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.FeedbackApi;
import com.belvalin.network.ApiError;

public class PartnerShipPresenter extends BasePresenter {

    FeedbackApi feedbackApi;

    public PartnerShipPresenter() {
        super();
        feedbackApi = ApiFactory.createFeedbackApi();
    }

    /**
     * The email is not included because it is sent as its own argument. Example: website "a.com",
     * whatsapp "" and phone "123" give "website:a.com,phone:123". A null website is appended as
     * "null".
     */
    private String buildInfo(PartnershipInfo info) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("website:");
        stringBuilder.append(info.website);
        if (!TextUtils.isEmpty(info.whatsapp)) {
            stringBuilder.append(",whatsapp:");
            stringBuilder.append(info.whatsapp);
        }
        if (!TextUtils.isEmpty(info.phone)) {
            stringBuilder.append(",phone:");
            stringBuilder.append(info.phone);
        }
        return stringBuilder.toString();
    }

    public void commitIssuesInfo(PartnershipInfo info) {
        // The loading dialog is shown before the request, and the activity's success and failure
        // handlers rely on it when they dismiss it.
        if (getView() != null) {
            ((PartnershipView) getView()).showLoading();
        }
        String text = buildInfo(info);
        feedbackApi.submitMediaFeedback(text, info.email, new CardListener<Boolean>() {
            @Override
            public void handle(ApiError error, Boolean res) {
                // A false result with no error is reported as a failure. getView is checked here
                // as it is above.
                if (getView() == null) {
                    return;
                }
                // A null result also counts as failure, and the ApiError is never passed to the
                // view.
                if (res != null && res) {
                    ((PartnershipView) getView()).onCommitSuccess();
                } else {
                    ((PartnershipView) getView()).onCommitFailure();
                }
            }
        });
    }

    /**
     * Same flow as commitIssuesInfo but calls submitMediaCooperation. PartnershipActivity uses it
     * for type 0.
     */
    public void commitMediaInfo(PartnershipInfo info) {
        if (getView() != null) {
            ((PartnershipView) getView()).showLoading();
        }
        String text = buildInfo(info);
        feedbackApi.submitMediaCooperation(text, info.email, new CardListener<Boolean>() {
            @Override
            public void handle(ApiError error, Boolean res) {
                // Skips the view callbacks when no view is attached.
                if (getView() == null) {
                    return;
                }
                // Only a non-null true is a success, and anything else goes to onCommitFailure.
                if (res != null && res) {
                    ((PartnershipView) getView()).onCommitSuccess();
                } else {
                    ((PartnershipView) getView()).onCommitFailure();
                }
            }
        });
    }
}
