/*
 * Parcelable comment whose identity is its id alone, with an author and a reply-target user.
 * writeToParcel and the Parcel constructor use one fixed field order, and both users are nested
 * parcelables. getDisplayName falls back to the session's user name when the author has no name
 * and is the current user.
 */
package com.belvalin.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belvalin.core.AppSession;

/**
 * comment entity
 */
public class Comment implements Parcelable {
    public String id;
    public String content;
    public String createTime;
    public User user = new User();
    public String source;
    public boolean liked = false;
    public int likeCount;

    public User replyUser = new User();
    public String replyId;

    public Comment() {
    }

    public String getDisplayName() {
        if (user == null) {
            return "";
        }
        String name = user.name;
        // user.id is dereferenced, so the author needs a non-null id; a default User has id "".
        if( TextUtils.isEmpty(name) && user.id.equals(AppSession.getInstance().getCurrentUser().id) ) {
            name = AppSession.getInstance().getUserName();
        }
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Comment comment = (Comment) o;

        // Only ids are compared: two comments with null ids are equal, and content, user and likes
        // are ignored.
        return !(id != null ? !id.equals(comment.id) : comment.id != null);

    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: a null id hashes to 0, so all id-less comments share a
        // bucket.
        return id != null ? id.hashCode() : 0;
    }

    protected Comment(Parcel in) {
        id = in.readString();
        content = in.readString();
        createTime = in.readString();
        source = in.readString();
        // Reads must follow the write order exactly: id, content, createTime, source, user, liked,
        // likeCount, replyUser, replyId.
        user = in.readParcelable(User.class.getClassLoader());
        // liked travels as an int, 1 for true and 0 for false.
        liked = in.readInt() == 1;
        likeCount = in.readInt();
        replyUser =  in.readParcelable(User.class.getClassLoader());
        replyId = in.readString();
    }

    public static final Creator CREATOR = new Creator() {
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(content);
        dest.writeString(createTime);
        dest.writeString(source);
        dest.writeParcelable(user, flags);
        dest.writeInt(liked ? 1 : 0);
        dest.writeInt(likeCount);
        dest.writeParcelable(replyUser, flags);
        dest.writeString(replyId);
    }
}
