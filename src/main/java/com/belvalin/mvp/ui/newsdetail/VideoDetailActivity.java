/*
 * Hosts a YouTube player inside the news detail screen through a YoutubeHeader that embeds a
 * YouTubePlayerFragment. The fragment is created lazily from both initHeader and showVideoContent,
 * and the null check keeps it to one per activity. Lifecycle callbacks forward to the header:
 * progress is saved before pausing, playback resumes on resume, and on destroy the fragment
 * reference is cleared before the player is released. Content binding is delayed by half a second
 * and the comment tip by three seconds, both through the shared handler.
 */
package com.belvalin.mvp.ui.newsdetail;

import android.view.View;

import com.google.android.youtube.player.YouTubePlayerFragment;
import com.belvalin.lite.R;
import com.belvalin.media.YouTubeVideoManager;
import com.belvalin.mvp.ui.newsdetail.headers.DetailHeaderView;
import com.belvalin.mvp.ui.newsdetail.headers.YoutubeHeader;
import com.belvalin.mvp.ui.newsdetail.progress.ScrollProgressCalculator;
import com.belvalin.mvp.ui.newsdetail.progress.YoutubeScrollProgressCalculator;

public class VideoDetailActivity extends NewsDetailActivity {
    protected YouTubePlayerFragment youtubeFragment;

    /**
     * Both initHeader and showVideoContent call this, so the null check stops a second fragment
     * from being added.
     */
    private void initYoutubeFragment() {
        if(null==youtubeFragment) {
            youtubeFragment = getYoutubeHeader().addPlayerFragment();
        }
    }

    private YoutubeHeader getYoutubeHeader() {
        return (YoutubeHeader) headerView;
    }

    @Override protected void scheduleCommentTip() {
        // Runs after 3000 ms, and commentPresenter is checked inside run because that is when it
        // is used.
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                if(commentPresenter!=null) {
                    commentPresenter.showCommentTipWindow();
                }
            }
        }, 3000L);
    }

    @Override protected boolean isLoadingViewMissing() {
        return loadingView == null;
    }

    @Override protected void hideEmptyView() {
        super.hideEmptyView();
        emptyView.setVisibility(View.GONE);
    }

    @Override protected DetailHeaderView createHeaderView() {
        return new YoutubeHeader(this, getFragmentManager());
    }

    @Override protected int getLayoutId() {
        return R.layout.ap;
    }

    @Override protected void initViews() {
        // All players held by YouTubeVideoManager are released before super.initViews builds the
        // header.
        YouTubeVideoManager.releaseAll();
        super.initViews();
    }

    @Override protected void initHeader() {
        super.initHeader();
        initYoutubeFragment();

        if(headerView.getTitleView() != null) {
            headerView.getTitleView().applyStyle(this);
        }
    }

    /**
     * The header gets the back press first, and default back handling runs only when it returns
     * false.
     */
    @Override public void onBackPressed() {
        if(!getYoutubeHeader().handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override protected void onDestroy() {
        if(maxRetries<0) {
            maxRetries = 3;
        }
        super.onDestroy();
        youtubeFragment = null;
        getYoutubeHeader().releasePlayer();
    }

    @Override protected void onPause() {
        // Progress is saved before super.onPause, and the player is paused only after it.
        getYoutubeHeader().savePlaybackProgress();
        super.onPause();
        getYoutubeHeader().pausePlayer();
    }

    @Override protected void onResume() {
        super.onResume();
        getYoutubeHeader().resumePlayback();
    }

    @Override protected void onStop() {
        super.onStop();
        getYoutubeHeader().pausePlayer();
    }

    @Override protected ScrollProgressCalculator createScrollCalculator() {
        return new YoutubeScrollProgressCalculator();
    }

    /**
     * With no content, neither header nor content is bound.
     */
    @Override protected void loadData() {
        if(hasContent()) {
            bindHeader();
            bindContent();
        }
    }

    @Override protected void hideFooter() {
        super.hideFooter();
        footerView.setVisibility(View.GONE);
    }

    /**
     * Left empty, so the parent's empty-state handling does not run for this screen.
     */
    @Override protected void onEmpty() {
    }

    @Override protected void showVideoContent() {
        super.showVideoContent();
        initYoutubeFragment();
        contentView.setVisibility(View.VISIBLE);
        getYoutubeHeader().showPlayer();
    }

    @Override protected void bindContent() {
        // The parent bindContent runs 500 ms later; VideoDetailActivity.super is needed because a
        // plain super inside the anonymous Runnable would refer to Runnable's own superclass.
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                VideoDetailActivity.super.bindContent();
            }
        }, 500);
    }
}
