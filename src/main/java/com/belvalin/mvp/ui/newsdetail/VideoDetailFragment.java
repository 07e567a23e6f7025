/*
 * YouTube player fragment that keeps its host activity as NewsDetailCallbacks while attached and,
 * on each resume, registers a VideoLayoutChangeListener on its own view.
 */
package com.belvalin.mvp.ui.newsdetail;

import android.app.Activity;

import com.google.android.youtube.player.YouTubePlayerFragment;

public class VideoDetailFragment extends YouTubePlayerFragment {
    NewsDetailCallbacks listener;
    boolean ready;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the cast fails, listener stays null, and onDetach resets it to null as well, so
            // code that reads it must handle null.
            listener = (NewsDetailCallbacks) activity;
        } catch (ClassCastException e) {
            // hosts that do not implement the callbacks are allowed
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().addOnLayoutChangeListener(new VideoLayoutChangeListener(this));
    }

}
