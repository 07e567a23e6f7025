/*
 * View contract for screens that can show a dialog, used by NetworkPresenter.
 */
package com.belvalin.mvp.view;

import com.simple.mvp.MvpView;

public interface DialogView extends MvpView {
    void showDialog();
}
