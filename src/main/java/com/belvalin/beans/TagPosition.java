/*
 * Pairs a tag with a position and a count that starts at zero.
 */
package com.belvalin.beans;

public class TagPosition {
    public String tag;
    public int position;
    public int count = 0;

    public TagPosition() {
    }

    public TagPosition(String tag, int position) {
        this.tag = tag;
        this.position = position;
    }
}
