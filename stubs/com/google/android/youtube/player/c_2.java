// Stand-in for the YouTube Android Player API com.google.android.youtube.player.c_2 (YouTubePlayer
// under its obfuscated name; not served): plain stand-in. It is the same player as YouTubePlayer,
// with the obfuscated names of its nested listener and provider types.
package com.google.android.youtube.player;

public interface c_2 extends YouTubePlayer {

    /** Sets the fullscreen listener. */
    void a(b_2 listener);

    /** Fullscreen listener. */
    interface b_2 {

        void a(boolean fullscreen);
    }

    /** Initialization listener: success, failure. */
    interface c_3 {

        void a(e provider, c_2 player, boolean wasRestored);

        void a(e provider, com.google.android.youtube.player.b_2 result);
    }

    /** Player provider. */
    interface e extends YouTubePlayer.Provider {
    }
}
