package com.belvalin.widgets;

/**
 * Told which font size dot of a RangeFontView was picked.
 */
public interface SlideListener {
    void onSlide(int index);
}
