/*
 * Sends the user's chosen categories to the server and reports the outcome to a CategoryView.
 * submitIntersetingCategories first checks the network and that the list is not empty, showing a
 * toast and stopping otherwise, then shows loading. A registered user's list goes straight to
 * saveCategories. An unregistered user's list first goes through checkAndSave, which refreshes
 * channels and saves only if a result came back and the user now holds a token. While a view is
 * attached, every path after showLoading ends in onSaveResult.
 */
package com.belvalin.mvp.ui.category.presenter;

import android.text.TextUtils;

import com.belvalin.beans.ChannelItem;
import com.belvalin.config.AppConfig;
import com.belvalin.listener.CardListener;
import com.belvalin.listener.EventHandler;
import com.belvalin.lite.R;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.category.view.CategoryView;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.CategoryApi;
import com.belvalin.sync.CategoryUpdater;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.helper.ToastUtils;

import java.util.List;

/**
 * Submits the categories the user is interested in.
 */
public class CategoryPresenter extends BasePresenter {
    
    CategoryApi categoryApi = ApiFactory.getCategoryApi();
    
    private void checkAndSave(final List<ChannelItem> channels) {
        //Run this request first; the chosen categories are saved once the user has a token.
        CategoryUpdater.refreshChannels(new EventHandler<List>() {
            @Override
            public void handle(ApiError error, List result) {
                // A null result or an empty token stops the save, and failure is reported to the
                // view, which shows the toast.
                if (result == null
                        || TextUtils.isEmpty(AppConfig.getInstance().getUser().token)) {
                    if (getView() != null) {
                        ((CategoryView) getView()).onSaveResult(false);
                    }
                    return;
                }
                
                saveCategories(channels);
            }
        });
    }
    
    private void saveCategories(List<ChannelItem> channels) {
        categoryApi.saveInterestsWithCallback(channels, new CardListener<Boolean>() {
            @Override
            public void handle(ApiError error, Boolean result) {
                // The view may have detached while the request ran; in that case the result is
                // dropped.
                if (getView() == null) {
                    return;
                }
                // Any error, or a null result, is reported as failure; otherwise the server's
                // Boolean is passed through, so a call without error can still report false.
                if (error == null && result != null) {
                    ((CategoryView) getView()).onSaveResult(result);
                } else {
                    ((CategoryView) getView()).onSaveResult(false);
                }
            }
        });
    }
    
    public void submitIntersetingCategories(List<ChannelItem> items) {
        // Checked before showLoading, so an early exit only shows a toast and never shows the
        // loading state.
        if (!DeviceUtils.isNetworkConnected(getContext())) {
            ToastUtils.showShortToast(getContext(), R.string.eu);
            return;
        }

        //at least one category must be chosen.
        if (items.size() == 0) {
            ToastUtils.showShortToast(getContext(), R.string.en);
            return;
        }

        if (getView() != null) {
            ((CategoryView) getView()).showLoading();
        }

        // Only unregistered users go through the refresh and token check before saving.
        if (!AppConfig.getInstance().isRegistered()) {
            checkAndSave(items);
        } else {
            saveCategories(items);
        }
    }

}
