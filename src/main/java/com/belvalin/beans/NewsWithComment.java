/*
 * Groups a news item with one comment, a count, text and title, visible by default.
 */
package com.belvalin.beans;

import com.belvalin.beans.comment.Comment;

public class NewsWithComment {
    public String text;
    public Comment comment;
    public NewsItem newsItem;
    public int count;
    public String title;
    public boolean visible = true;
}
