package com.belvalin.beans.promotion;

/**
 * How an article was read, sent for the reading reward. The touches are {x, y}, set only when there
 * was a touch.
 */
public class PromotionReadRecord {
    public String newsId;
    public String template;
    public int screenHeight;
    public int readPosition;
    public int contentHeight;
    public int wordCount;
    public int scrollTime;
    public int touchCount;
    /**
     * Two entries, x then y; PromotionApi reads lastTouch whenever firstTouch is set.
     */
    public int[] firstTouch;
    public int[] lastTouch;
}
