/*
 * Callbacks PromBalancePresenter invokes when the balance choice request finishes.
 */
package com.belvalin.dialog.promotions;

import com.simple.mvp.MvpView;

public interface PromBalanceView extends MvpView {
    void onSubmitSuccess();

    void onSubmitFailure();

}
