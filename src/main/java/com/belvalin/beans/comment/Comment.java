/*
 * Holds one comment on a news item, with its author, like state and the comment it replies to, and
 * moves between components as a Parcelable. writeToParcel and the Parcel constructor must keep the
 * same field order, and hashCode agrees with the id-only equality.
 */
package com.belvalin.beans.comment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belvalin.config.AppConfig;
import com.belvalin.beans.User;

/**
 * Comment that can be passed as a Parcelable. Two comments are equal only when their id
 * values are equal.
 */
public class Comment implements Parcelable {
    public String id;
    public String content;
    public String time;
    public String editTime;

    /**
     * user and replyUser start as empty User objects, but the Parcel constructor replaces them
     * with whatever was written, which may be null.
     */
    public User user = new User();
    public boolean liked = false;
    public int likeCount;

    public User replyUser = new User();
    public String replyContent;

    public String parentId;

    public String newsId = "";

    public String location = "";
    public String ip = "";
    public String device = "";

    public String template;
    public String contentUrl;
    public String tagName;
    public String draftContent;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Comment comment = (Comment) o;

        // Two comments whose ids are both null count as equal, and the exact-class check means a
        // subclass instance never equals a Comment.
        return id != null ? id.equals(comment.id) : comment.id == null;
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null id, matching equals, which treats all null-id comments as one.
        return id != null ? id.hashCode() : 0;
    }

    public Comment() {

    }

    protected Comment(Parcel in) {
        this.id = in.readString();
        this.content = in.readString();
        this.time = in.readString();
        this.editTime = in.readString();
        this.user = in.readParcelable(User.class.getClassLoader());
        this.liked = in.readInt() == 1;
        this.likeCount = in.readInt();
        this.replyUser = in.readParcelable(User.class.getClassLoader());
        this.replyContent = in.readString();
        this.parentId = in.readString();
        this.newsId = in.readString();
        this.location = in.readString();
        // device is read before ip, matching writeToParcel rather than the field declaration
        // order; changing only one side would swap the two values.
        this.device = in.readString();
        this.ip = in.readString();
        this.template = in.readString();
        this.contentUrl = in.readString();
        this.tagName = in.readString();
        this.draftContent = in.readString();
    }

    /**
     * When the author's name is empty and the author's id is the current user's id, the app's
     * anonymous name is shown instead: the logged-in user with name "" gets the anonymous name,
     * while another user's empty name stays "". A null user gives "".
     */
    public String getUserName() {
        String res;
        if (user == null) {
            res = "";
        } else {
            res = user.name;
            if (TextUtils.isEmpty(res) && user.id.equals(AppConfig.getInstance().getUser().id)) {
                res = AppConfig.getInstance().getAnonymousName();
            }
        }
        return res;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.content);
        dest.writeString(this.time);
        dest.writeString(this.editTime);
        dest.writeParcelable(this.user, flags);
        dest.writeInt(this.liked ? 1 : 0);
        dest.writeInt(this.likeCount);
        dest.writeParcelable(this.replyUser, flags);
        dest.writeString(this.replyContent);
        dest.writeString(this.parentId);
        dest.writeString(this.newsId);
        dest.writeString(this.location);
        dest.writeString(this.device);
        dest.writeString(this.ip);
        dest.writeString(this.template);
        dest.writeString(this.contentUrl);
        dest.writeString(this.tagName);
        dest.writeString(this.draftContent);
    }

    /**
     * The typed create and array helpers only narrow the return types; createFromParcel and
     * newArray forward to them.
     */
    public static final Creator CREATOR = new Creator() {
        public Comment createComment(Parcel in) {
            return new Comment(in);
        }

        public Comment[] newCommentArray(int size) {
            return new Comment[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return createComment(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newCommentArray(size);
        }
    };
}
