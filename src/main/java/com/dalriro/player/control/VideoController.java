package com.dalriro.player.control;

import com.dalriro.autoplay.adapter.AutoPlayAdapter;
import com.dalriro.autoplay.calculator.ListViewItemActiveCalculator;
import com.dalriro.autoplay.scroll.ScrollableList;

/**
 * Plays the video item that is most in view when the list stops scrolling (the older name of
 * ListViewItemActiveCalculator).
 */
public class VideoController extends ListViewItemActiveCalculator {

    /**
     * This class adds nothing; all behavior is in ListViewItemActiveCalculator.
     */
    public VideoController(AutoPlayAdapter adapter, ScrollableList scroller) {
        super(adapter, scroller);
    }
}
