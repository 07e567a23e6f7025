// Stand-in for the YouTube Android Player API YouTubePlayerFragment (not served): plain stand-in.
// Its view is a black 16:9 box; its player keeps the video id, position and playing state (the
// position runs on the uptime clock while playing) and calls the state-change listener on the
// main looper: loading, loaded and started on load, ended when the position reaches the duration.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerFragment extends Fragment implements c_2.e {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Player player;

    public static YouTubePlayerFragment newInstance() {
        return new YouTubePlayerFragment();
    }

    /** Same as newInstance(). */
    public static YouTubePlayerFragment a() {
        return newInstance();
    }

    private Player obtainPlayer() {
        if (player == null || player.released) {
            player = new Player();
        }
        return player;
    }

    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        final Player p = obtainPlayer();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Always succeeds here, unlike the YouTube API, which can fail, for example when
                // the YouTube app is missing.
                listener.onInitializationSuccess(YouTubePlayerFragment.this, p, false);
            }
        });
    }

    /** Same as initialize(String, OnInitializedListener). */
    public void a(String developerKey, final c_2.c_3 listener) {
        final Player p = obtainPlayer();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.a(YouTubePlayerFragment.this, p, false);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new PlayerView(inflater.getContext());
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.a();
        }
        super.onDestroy();
    }

    private static final class PlayerView extends FrameLayout {

        PlayerView(Context context) {
            super(context);
            setBackgroundColor(Color.BLACK);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * 9 / 16, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private static final class Player implements c_2 {

        /**
         * Every video lasts three minutes here; the real player reports the video's own length.
         */
        private static final int DURATION_MS = 180000;

        private String videoId;
        private int positionMs;
        private long playStartedAt;
        private boolean playing;
        private boolean fullscreen;
        private boolean released;
        private PlayerStateChangeListener stateListener;
        private OnFullscreenListener fullscreenListener;
        private c_2.b_2 fullscreenCallback;

        private final Runnable ended = new Runnable() {
            @Override
            public void run() {
                positionMs = DURATION_MS;
                playing = false;
                if (stateListener != null) {
                    stateListener.d();
                }
            }
        };

        private void checkReleased() {
            if (released) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
        }

        @Override
        public void a() {
            released = true;
            playing = false;
            MAIN.removeCallbacks(ended);
        }

        @Override
        public void a(String id) {
            a(id, 0);
        }

        @Override
        public void a(final String id, int timeMillis) {
            checkReleased();
            MAIN.removeCallbacks(ended);
            videoId = id;
            positionMs = Math.max(0, Math.min(timeMillis, DURATION_MS));
            playing = false;
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (released || id == null || !id.equals(videoId)) {
                        return;
                    }
                    if (stateListener != null) {
                        stateListener.a();
                        stateListener.onLoaded(id);
                    }
                    playing = true;
                    playStartedAt = SystemClock.uptimeMillis();
                    MAIN.postDelayed(ended, DURATION_MS - positionMs);
                    if (stateListener != null) {
                        stateListener.c();
                    }
                }
            });
        }

        @Override
        public void a(boolean fullscreen) {
            checkReleased();
            if (this.fullscreen != fullscreen) {
                this.fullscreen = fullscreen;
                if (fullscreenListener != null) {
                    fullscreenListener.onFullscreen(fullscreen);
                }
                if (fullscreenCallback != null) {
                    fullscreenCallback.a(fullscreen);
                }
            }
        }

        @Override
        public void b() {
            checkReleased();
            if (playing) {
                positionMs = d();
                playing = false;
                MAIN.removeCallbacks(ended);
            }
        }

        @Override
        public boolean c() {
            checkReleased();
            return playing;
        }

        @Override
        public int d() {
            checkReleased();
            if (!playing) {
                return positionMs;
            }
            return (int) Math.min(DURATION_MS, positionMs + SystemClock.uptimeMillis() - playStartedAt);
        }

        @Override
        public int e() {
            checkReleased();
            return videoId == null ? 0 : DURATION_MS;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            checkReleased();
            stateListener = listener;
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            checkReleased();
            fullscreenListener = listener;
        }

        @Override
        public void a(c_2.b_2 listener) {
            checkReleased();
            fullscreenCallback = listener;
        }
    }
}
