/*
 * Stand-in for the patched PagerSlidingTabStrip's text provider (not served), called under its
 * obfuscated name a_2: the strip asks it for its colours and tells it when the selected tab is
 * clicked again.
 */
package com.astuetz;

public interface a_2 {
    /** Colour of the indicator under the selected tab. */
    int a();

    /** Text colour of the tabs not selected. */
    int b();

    /** Text colour of the selected tab. */
    int c();

    /** The tab at this position, already selected, was clicked again. */
    void a(int position);
}
