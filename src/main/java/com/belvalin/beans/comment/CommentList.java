package com.belvalin.beans.comment;

import java.util.ArrayList;
import java.util.List;

public class CommentList {
    /**
     * One shared instance. The lists start empty and the count starts at zero.
     */
    public static final CommentList EMPTY = new CommentList();

    public List hotComments = new ArrayList();
    public List comments = new ArrayList();
    public List pendingComments = new ArrayList();
    public int commentCount;

}
