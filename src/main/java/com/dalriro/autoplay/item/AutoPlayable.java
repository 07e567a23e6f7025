package com.dalriro.autoplay.item;

import android.view.View;

/**
 * A list item that plays by itself while it is the active (most visible) item of the list.
 */
public interface AutoPlayable {
    /** The item became the active one: start playing. */
    void onVideoPlayStarted(View view, int position);

    /** The item is no longer the active one: stop playing. */
    void onVideoPlayStopped(View view, int position);
}
