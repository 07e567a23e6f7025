/*
 * Callbacks for the form screen: loading first, then success or failure per submission.
 */
package com.belvalin.mvp.ui.cooperation.view;

import com.simple.mvp.MvpView;

public interface PartnershipView extends MvpView {

    public void showLoading();

    public void onCommitSuccess();

    public void onCommitFailure();

}
