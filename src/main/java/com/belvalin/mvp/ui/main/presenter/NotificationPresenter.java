package com.belvalin.mvp.ui.main.presenter;

import com.belvalin.config.AppConfig;
import com.belvalin.listener.PopupListener;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.view.MenuPresenterView;
import com.belvalin.network.ApiError;
import com.belvalin.api.NotificationApi;

public class NotificationPresenter extends BasePresenter {
    private NotificationApi notificationApi = new NotificationApi();

    /**
     * Skipped on a fresh install; a null result is shown as zero unread.
     */
    public void checkNotificationCount() {
        if (!AppConfig.getInstance().isNewAppInstalled()) {
            this.notificationApi.fetchUnreadCount(new PopupListener<Integer>() {
                @Override
                public void handle(ApiError err, Integer data) {
                    if (getView() != null) {
                        if (data != null) {
                            ((MenuPresenterView) getView()).showUnreadCount(data);
                        }else {
                            ((MenuPresenterView) getView()).showUnreadCount(0);
                        }
                    }
                }
            });
        }
    }
}
