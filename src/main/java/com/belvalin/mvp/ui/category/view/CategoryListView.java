package com.belvalin.mvp.ui.category.view;

import com.simple.mvp.MvpView;

import java.util.List;

/**
 * Category List View
 *
 * A view that shows the category list.
 */
public interface CategoryListView extends MvpView {

    /** Show category items
     * @param items Channel items
     */
    void showCategories(List items);
}
