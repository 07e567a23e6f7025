package com.belvalin.mvp.ui.main.view;

import android.view.ViewGroup;

import com.belvalin.beans.ChannelItem;
import com.belvalin.update.UpdateView;

import java.util.List;

/**
 * The main news screen as its presenters see it: channel tabs, guide containers, prompts and the
 * offline download button. The update popup comes from UpdateView.
 */
public interface MainView extends UpdateView {

    /**
     * Builds the channel tabs from this list.
     */
    void showChannels(List<ChannelItem> channels);

    /** Root the promotion guide is added to. */
    ViewGroup getContentLayout();

    /** Header the offline and bulletin guides are anchored in. */
    ViewGroup getGuideContainer();

    /** Called when the rating dialog's confirm button is pressed. */
    void onRatingConfirmed();

    /**
     * True once the screen has begun to close, so presenters can skip work on a screen that is
     * going away.
     */
    boolean isFinishing();

    /** Offline download started: show the progress. */
    void showLoading();

    /** Offline download stopped: show the normal download icon. */
    void hideLoading();

    /** Offline news is ready: go to the first tab and show it. */
    void showOfflineView();
}
