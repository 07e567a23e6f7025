// Stand-in for the YouTube Android Player API YouTubePlayer (not served): plain stand-in, the
// player interface with the member names the app calls (one-letter ones included).
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /** Releases the player. */
    void a();

    /** Loads and plays the video. */
    void a(String videoId);

    /** Loads and plays the video from the position in milliseconds. */
    void a(String videoId, int timeMillis);

    /** Sets fullscreen. */
    void a(boolean fullscreen);

    /** Pauses. */
    void b();

    /** Whether it is playing. */
    boolean c();

    /** Current position in milliseconds. */
    int d();

    /** Duration in milliseconds. */
    int e();

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setOnFullscreenListener(OnFullscreenListener listener);

    enum ErrorReason {
        USER_DECLINED_RESTRICTED_CONTENT
    }

    interface Provider {
    }

    interface OnInitializedListener {

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {

        void onFullscreen(boolean fullscreen);
    }

    interface PlayerStateChangeListener {

        /** The video is loading. */
        void a();

        /** An ad started. */
        void b();

        /** The video started. */
        void c();

        /** The video ended. */
        void d();

        void onLoaded(String videoId);

        void onError(ErrorReason reason);
    }
}
