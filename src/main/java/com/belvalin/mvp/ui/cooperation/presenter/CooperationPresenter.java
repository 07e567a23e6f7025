/*
 * Loads the statement from two sources started together: StatementCache and the account API. When
 * the cached result is empty the view shows its loading dialog, otherwise it shows the cached
 * text. The network result is always passed to showStatement, which dismisses the dialog. Each
 * callback checks getView before using the view.
 */
package com.belvalin.mvp.ui.cooperation.presenter;

import android.text.TextUtils;

import com.belvalin.listener.EventHandler;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.cooperation.view.StatementView;
import com.belvalin.mvp.ui.cooperation.cache.StatementCache;
import com.belvalin.network.ApiError;
import com.belvalin.api.AccountApi;
import com.belvalin.api.ApiFactory;
import com.simple.database.listener.ResultCallback;

public class CooperationPresenter extends BasePresenter {

    /**
     * Created once in the constructor and used for every loadStatement call.
     */
    AccountApi accountApi;

    public CooperationPresenter() {
        super();
        accountApi = ApiFactory.createAccountApi();
    }

    public void loadStatement() {
        StatementCache.loadStatement(new ResultCallback<String>() {
            @Override
            public void onResult(String statement) {
                if (TextUtils.isEmpty(statement)) {
                    if (getView() != null) {
                        ((StatementView) getView()).showLoading();
                    }
                } else {
                    if (getView() != null) {
                        ((StatementView) getView()).showStatement(statement);
                    }
                }
            }
        });
        // Sent without waiting for the cache read. The ApiError is ignored, and a null or empty
        // reply reaches showStatement, where it only dismisses the dialog.
        accountApi.fetchMediaStatement(new EventHandler<String>() {
            @Override
            public void handle(ApiError error, String statement) {

                if (getView() != null) {
                    ((StatementView) getView()).showStatement(statement);
                }
            }
        });
    }

}
