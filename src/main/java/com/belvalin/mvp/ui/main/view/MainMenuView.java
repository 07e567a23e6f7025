package com.belvalin.mvp.ui.main.view;

import com.simple.mvp.MvpView;

/**
 * The Me menu as MainMenuPresenter sees it.
 */
public interface MainMenuView extends MvpView {

    /** Rebuilds the menu rows so their badges show the current counts. */
    void refreshBadge();

    /** The messages row was tapped: its badge is cleared and the messages (feedback) screen opens. */
    void clearBadges();
}
