package com.belvalin.mvp.ui.main.view;

import com.simple.mvp.MvpView;

/**
 * The screen that a second back press leaves the app from.
 */
public interface QuitView extends MvpView {

    /**
     * Called to leave the app after the second back press.
     */
    void exitApp();
}
