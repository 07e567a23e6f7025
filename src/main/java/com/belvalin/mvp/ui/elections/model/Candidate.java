/*
 * Plain data holder for one candidate: name, two image URLs and a vote percentage.
 */
package com.belvalin.mvp.ui.elections.model;

public class Candidate {
    public String name, avatarUrl, iconUrl;
    public float percent;
}
