// Stand-in for the YouTube Android Player API YouTubeInitializationResult (not served): plain
// stand-in, the type of an initialization failure (same type as its obfuscated name b_2).
package com.google.android.youtube.player;

public class YouTubeInitializationResult extends b_2 {
}
