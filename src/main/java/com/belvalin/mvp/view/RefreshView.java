/*
 * View callbacks marking the start and end of a refresh.
 */
package com.belvalin.mvp.view;

import com.simple.mvp.MvpView;

public interface RefreshView extends MvpView {

    void onRefreshStart();

    void onRefreshComplete();

}
