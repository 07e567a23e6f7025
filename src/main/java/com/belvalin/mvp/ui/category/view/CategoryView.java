package com.belvalin.mvp.ui.category.view;

import com.simple.mvp.MvpView;

/**
 * Category View
 *
 * A view that submits the user's chosen categories.
 */
public interface CategoryView extends MvpView {
    
    /**
     * Called before the chosen categories are submitted.
     */
    void showLoading();
    
    /**
     * Called with the result of saving the categories.
     * @param success whether saving succeeded
     */
    void onSaveResult(boolean success);
}
