package com.belvalin.mvp.ui.main.view;

import com.simple.mvp.MvpView;

import java.util.List;

/**
 * A view that is handed the channel list once it is loaded.
 */
public interface MainView2 extends MvpView {

    /**
     * The list is raw, so this interface does not fix the element type.
     */
    void showChannels(List channels);
}
