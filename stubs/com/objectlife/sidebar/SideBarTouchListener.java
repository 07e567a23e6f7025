/*
 * Stand-in for the objectlife sidebar's SideBarTouchListener (not served): told which letter the
 * finger is on (with the letter's position on screen, for the tip) and when to show or hide the tip.
 */
package com.objectlife.sidebar;

public interface SideBarTouchListener {
    void onLetterSelected(String letter, int x, int y);

    void setTipsVisible(boolean visible);
}
