/*
 * Specializes the news detail screen for GIF stories by supplying a GifDetailHeaderView and a web
 * scroll progress calculator, and ties GIF playback to the activity lifecycle. The parent creates
 * headerView through createHeaderView, which is why the cast in getGifHeader holds. Playback
 * pauses on stop and stops on destroy, and on resume it restarts only under a network or config
 * condition.
 */
package com.belvalin.mvp.ui.newsdetail;

import android.view.View;

import com.belvalin.config.DynamicConfig;
import com.belvalin.mvp.ui.newsdetail.headers.DetailHeaderView;
import com.belvalin.mvp.ui.newsdetail.headers.GifDetailHeaderView;
import com.belvalin.mvp.ui.newsdetail.progress.ScrollProgressCalculator;
import com.belvalin.mvp.ui.newsdetail.progress.WebScrollProgressCalculator;

public class GifDetailActivity extends NewsDetailActivity {
    /**
     * The cast holds only because createHeaderView below returns a GifDetailHeaderView.
     */
    private GifDetailHeaderView getGifHeader() {
        return (GifDetailHeaderView) headerView;
    }

    @Override protected DetailHeaderView createHeaderView() {
        return new GifDetailHeaderView(this);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        getGifHeader().stopGif();
    }

    @Override protected void onResume() {
        super.onResume();
        // The GIF resumes on every resume, but only on Wi-Fi or when dynamic config allows
        // autoplay, so mobile data is not spent by default.
        if(networkMonitor.isWifi() || DynamicConfig.getInstance().isAutoPlayGif()) {
            getGifHeader().resumeGif();
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // On stop the GIF is paused.
        getGifHeader().pauseGif();
    }

    @Override protected ScrollProgressCalculator createScrollCalculator() {
        return new WebScrollProgressCalculator();
    }

    /**
     * Header is bound before content, with no hasContent check, unlike the video variants.
     */
    @Override protected void loadData() {
        bindHeader();
        bindContent();
    }

    /**
     * The bitmap is cleared so the placeholder shows empty rather than a previous image.
     */
    @Override protected void showPlaceholder() {
        placeholderImage.setImageBitmap(null);
        placeholderImage.setVisibility(View.VISIBLE);
    }
}
