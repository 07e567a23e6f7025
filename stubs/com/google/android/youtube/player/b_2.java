// Stand-in for the YouTube Android Player API com.google.android.youtube.player.b_2
// (YouTubeInitializationResult under its obfuscated name; not served): plain stand-in, the type
// of an initialization failure.
package com.google.android.youtube.player;

public class b_2 {
}
