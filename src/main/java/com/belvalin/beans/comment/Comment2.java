package com.belvalin.beans.comment;

/**
 * A comment notice: a reply or like on one of the user's comments, with the title shown for it.
 */
public class Comment2 {
    /**
     * Plain fields, each left null when the notice does not carry it.
     */
    public String newsId;
    public String id;
    public String articleType;
    public String commentId;
    public String content;
    public String userId;
    public String username;
    public String title;
}
