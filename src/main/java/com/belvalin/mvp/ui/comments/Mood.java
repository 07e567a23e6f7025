/*
 * Four moods, each holding a lowercase label that getLabel returns.
 */
package com.belvalin.mvp.ui.comments;

public enum Mood {
    HAPPY("happy"), ANGRY("angry"), SAD("sad"), SHOCKED("shocked");

    private String label;

    Mood(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
