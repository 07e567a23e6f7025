package com.belvalin.mvp.ui.main.view;

import com.simple.mvp.MvpView;

/**
 * Receives the number of unread notifications.
 */
public interface MenuPresenterView extends MvpView {

    /**
     * The count to show, as the presenter hands it over.
     */
    void showUnreadCount(int count);
}
