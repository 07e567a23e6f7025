package com.belvalin.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvalin.beans.comment.Comment;
import com.simple.database.dao.Database;

/**
 * Comments that failed to post, kept in "comment_drafts" for resending: the news fields a post
 * needs, the draft text, and the comment it replies to (id, content and its user's id and name).
 */
public class CommentDraftTable extends Database {

    public CommentDraftTable() {
        super("comment_drafts");
    }

    protected Comment readDraft(Cursor c) {
        Comment comment = new Comment();
        // Read by position, in the column order fillValues writes.
        comment.newsId = c.getString(0);
        comment.template = c.getString(1);
        comment.contentUrl = c.getString(2);
        comment.tagName = c.getString(3);
        comment.draftContent = c.getString(4);
        comment.id = c.getString(5);
        comment.content = c.getString(6);
        // The reply's user is filled only when a new Comment already has a user; otherwise columns
        // 7 and 8 are skipped.
        if (comment.user != null) {
            comment.user.id = c.getString(7);
            comment.user.name = c.getString(8);
        }
        return comment;
    }

    protected void fillValues(ContentValues values, Comment comment) {
        values.put("news_id", comment.newsId);
        values.put("template", comment.template);
        values.put("content_url", comment.contentUrl);
        values.put("tag_name", comment.tagName);
        // The draft text goes in "content", and the text of the comment it replies to goes in
        // "reply_content".
        values.put("content", comment.draftContent);
        values.put("reply_id", comment.id);
        values.put("reply_content", comment.content);
        // Without a user, reply_uid and reply_name are left out of the values.
        if (comment.user != null) {
            values.put("reply_uid", comment.user.id);
            values.put("reply_name", comment.user.name);
        }
    }

    @Override
    protected void fillValues(ContentValues values, Object item) {
        fillValues(values, (Comment) item);
    }

    @Override
    protected Object readItem(Cursor c) {
        return readDraft(c);
    }

    /**
     * A draft is the news id with the text written for it.
     */
    public void deleteComment(Comment comment) {
        // Every row with the same news id and text matches, so two identical drafts are removed
        // together.
        delete("news_id=? and content=?", new String[]{comment.newsId, comment.draftContent});
    }
}
