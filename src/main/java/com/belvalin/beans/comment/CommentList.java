package com.belvalin.beans.comment;

import java.util.ArrayList;
import java.util.List;

public class CommentList {
    /**
     * One shared instance. Both lists start empty and total starts at zero.
     */
    public static final CommentList instance = new CommentList();

    public List comments = new ArrayList();
    public List pendingComments = new ArrayList();
    public int total;

}
