/*
 * View contract for the comment screen, covering comment delivery, posting and like results, login
 * requests and hiding the action layout.
 */
package com.belvalin.mvp.ui.comments.view;

import com.belvalin.beans.comment.Comment;
import com.belvalin.beans.comment.CommentList;
import com.simple.mvp.MvpView;

import java.util.List;

public interface CommentView extends MvpView {

  /**
   * Receives CommentList.EMPTY instead of null when nothing is fetched.
   */
  void onFetchedComments(CommentList comments);

  /**
   * A null list means no page was requested.
   */
  void onLoadMoreComment(List comments);

  void onPostComment(Comment comment);

  void likeSuccess(Comment comment);

  void doLoginFacebook();

  void hideActionLayout();
}
