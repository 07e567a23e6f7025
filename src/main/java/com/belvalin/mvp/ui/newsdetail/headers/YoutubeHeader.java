/*
 * Hosts a YouTube player fragment as a news detail header and remembers how far the viewer got.
 * addPlayerFragment creates the fragment and passes it a config key with this header as callback.
 * When a(e, player, b) arrives, the player is kept, and if b is false and the activity is live,
 * loadVideo starts the item's video from any cached position. Until that callback runs,
 * youtubePlayer is null, so the pause, release and save methods skip the player.
 */
package com.belvalin.mvp.ui.newsdetail.headers;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;

import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.android.youtube.player.c_2;
import com.belvalin.app.config.ConfigManager;
import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.newsdetail.cache.CacheEntry;
import com.belvalin.mvp.ui.newsdetail.cache.PageCache;
import com.belvalin.mvp.ui.newsdetail.fragment.VideoFragment;
import com.belvalin.utils.Logger;

import org.json.JSONArray;

public class YoutubeHeader extends DetailHeaderView implements c_2.c_3 {


    protected YouTubePlayerFragment playerFragment;
    private String videoId;
    private boolean isFullscreen;
    private c_2 youtubePlayer;
    private int savedPosition;
    private float playPercent = 0f;

    private FragmentManager fragmentManager;

    public YoutubeHeader(Context context, FragmentManager fragmentManager) {
        super(context);
        this.fragmentManager = fragmentManager;
    }

    /**
     * Takes the first element of the item's "youtube" JSON array as text. A missing JSON object, a
     * missing or empty array, or a null first element all give an empty string.
     */
    private String getYoutubeVideoId() {
        if (newsItem.json != null) {
            JSONArray arr = newsItem.json.optJSONArray("youtube");
            if (arr != null && arr.length() != 0 && arr.opt(0)!=null) {
                return arr.opt(0).toString();
            }
        }
        return "";
    }

    /**
     * A PageCache entry for the item overrides savedPosition, because its refCount holds what
     * savePosition wrote. With 42000 stored, the two-argument call gets the id and 42000, and
     * savedPosition goes back to 0.
     */
    private void loadVideo(){
        CacheEntry entry = PageCache.getInstance().getEntry(newsItem.id);
        if(entry!=null)savedPosition=entry.refCount;
        if(savedPosition>0){
            youtubePlayer.a(getYoutubeVideoId(),savedPosition);
            savedPosition = 0;
        }else {
            youtubePlayer.a(getYoutubeVideoId());
        }
    }

    /**
     * Keeps the player and registers a listener whose a(boolean) value becomes isFullscreen, which
     * handleBackPress reads. The video is loaded only for b false with a live, non-finishing
     * activity.
     */
    @Override
    public void a(c_2.e e, c_2 youTubePlayer, boolean b) {
        youtubePlayer = youTubePlayer;
        youtubePlayer.a(new c_2.b_2() {
            @Override
            public void a(boolean b) {
                isFullscreen = b;
            }
        });
        Activity activity = playerFragment.getActivity();
        if(!b && activity!=null && !activity.isFinishing()){
            loadVideo();
        }
    }

    @Override
    public void a(c_2.e e, com.google.android.youtube.player.b_2 b_2) {
    }

    @Override
    public void setNewsItem(NewsItem newsItem) {
        super.setNewsItem(newsItem);
        addTitleAndSubscribe();
        addMainViews();
    }

    /**
     * Falls back to 1 while the fragment or its view does not exist yet.
     */
    @Override
    public int getArticleAreaHeight() {
        return playerFragment!=null && playerFragment.getView()!=null ? playerFragment.getView().getHeight():1;
    }

    public float getPlayPercent() {
        return playPercent;
    }

    @Override
    public void restoreViews() {
        subscribeView.setVisibility(GONE);
        titleView.setVisibility(VISIBLE);
    }

    public void showPlayer() {
        titleView.setVisibility(VISIBLE);
    }
    /**
     * The config key kept in videoId is passed again by resumePlayback and initPlayer.
     */
    public YouTubePlayerFragment addPlayerFragment(){
        playerFragment = VideoFragment.newInstance();
        videoId = ConfigManager.getInstance().getConfig().getGoogleApiKey();
        playerFragment.a(videoId, this);

        fragmentManager.beginTransaction().replace(R.id.h7,playerFragment).commit();
        return playerFragment;
    }
    /**
     * Calls a() on any player, then re-registers with the fragment. Any exception from either step
     * falls back to initPlayer, which repeats only the re-registration.
     */
    public void resumePlayback(){
        try {
            if(playerFragment!=null) {
                if (youtubePlayer != null) {
                    youtubePlayer.a();
                }
                playerFragment.a(videoId,this);
            }
        } catch (IllegalStateException e) {
            initPlayer();
        } catch (Exception e) {
            initPlayer();
            e.printStackTrace();
        }
    }

    private void initPlayer() {
        if (playerFragment != null) {
            playerFragment.a(videoId,this);
        }
    }

    /**
     * Caches only when c() is true and d() is below e(). The value goes into refCount, keyed by
     * the item id, which is where loadVideo looks.
     */
    private void savePosition() {
        if (youtubePlayer != null && youtubePlayer.c()) {
            int time = youtubePlayer.d();
            if (time < youtubePlayer.e()) {
                //cache it.
                CacheEntry entry = new CacheEntry();
                entry.url = newsItem.id;
                entry.refCount = time;
                PageCache.getInstance().put(entry);
            }

        }
    }

    /**
     * Returns true to consume the press while isFullscreen is set. Otherwise it tries to cache the
     * position and returns false, printing any exception.
     */
    public boolean handleBackPress() {
        if (isFullscreen) {
            youtubePlayer.a(false);
            return true;
        }
        try {
            savePosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void savePlaybackProgress() {
        try {
            if (youtubePlayer != null && youtubePlayer.c()) {
                Logger.logError("", "### 视频当前进度: " + (long) youtubePlayer.d() + ", 总时间 : " + (long) youtubePlayer.e());
                // The 1.0f factor forces float division, so 30 and 120 give 0.25 rather than 0.
                playPercent = 1.0f * youtubePlayer.d() / youtubePlayer.e();
                savedPosition = youtubePlayer.d();
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    public void pausePlayer(){
        try{
            if(youtubePlayer!=null && youtubePlayer.c()){
                youtubePlayer.b();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    public void releasePlayer(){
        if(youtubePlayer!=null){
            try{
                youtubePlayer.a();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
