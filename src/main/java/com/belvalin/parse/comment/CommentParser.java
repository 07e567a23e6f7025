/*
 * Maps one comment JSON object to a Comment. The comment's author and the replied-to author are
 * both built by the same user mapping. Text fields are trimmed, and absent ones become empty
 * strings.
 */
package com.belvalin.parse.comment;

import android.text.TextUtils;

import com.belvalin.beans.comment.Comment;
import com.belvalin.beans.User;

import org.json.JSONObject;

public class CommentParser {

	/**
	 * Returns null when the user object is absent, so both user and replyUser may be null.
	 * portraitUrl stays unset when there is no avatar object.
	 */
	private User parseUser(JSONObject user){
		
		if(user == null){
			return null;
		}
		User parsedUser = new User();
		parsedUser.id = user.optString("id");
		// isNull is true both for a missing key and for an explicit JSON null, so either case
		// yields an empty name.
		if(!user.isNull("name")) {
			parsedUser.name = user.optString("name", "").trim();
		} else {
			parsedUser.name = "";
		}
		JSONObject avatarJsonObject = user
				.optJSONObject("avatar");
		if (avatarJsonObject != null) {
			parsedUser.portraitUrl = avatarJsonObject
					.optString("origin", "");
		}
		return parsedUser;
	
	}
	public Comment parseComment(JSONObject comment){
		
		Comment parsedComment = new Comment();
		parsedComment.id = comment.optString("id");
		parsedComment.time = comment.optString("create_at");
		String content = comment.optString("content");
		parsedComment.content = TextUtils.isEmpty(content)?"":content.trim();
		parsedComment.user = parseUser(comment.optJSONObject("user"));
		parsedComment.liked = comment.optBoolean("liked", false);
		parsedComment.likeCount = comment.optInt("like_count", 0);
		String replied_comment_content = comment.optString("replied_comment_content");
		// The literal text "null" counts as no reply, just like an empty value. For example, a
		// replied_comment_content of "null" gives a replyContent of "".
		parsedComment.replyContent = (TextUtils.isEmpty(replied_comment_content) || "null".equals(replied_comment_content))?"":replied_comment_content.trim();
		parsedComment.replyUser = parseUser(comment.optJSONObject("replied_user_info"));
		return parsedComment;
				
	}

}
