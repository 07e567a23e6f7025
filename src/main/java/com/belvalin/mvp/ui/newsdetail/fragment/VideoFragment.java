/*
 * A YouTube player fragment created through newInstance. Because onSaveInstanceState is overridden
 * without calling super, the outgoing bundle is left untouched.
 */
package com.belvalin.mvp.ui.newsdetail.fragment;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubePlayerFragment;

public class VideoFragment extends YouTubePlayerFragment {

    public static VideoFragment newInstance() {
        return new VideoFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Instance state is intentionally not saved.
    }
}
