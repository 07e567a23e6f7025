/*
 * Callbacks for the statement screen: a loading state and the statement text.
 */
package com.belvalin.mvp.ui.cooperation.view;

import com.simple.mvp.MvpView;

public interface StatementView extends MvpView {

    public void showLoading();

    public void showStatement(String statement);
}
