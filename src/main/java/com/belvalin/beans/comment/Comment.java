package com.belvalin.beans.comment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belvalin.config.AppConfig;
import com.belvalin.beans.User;

/**
 * Comment that can be passed as a Parcelable. Two comments are equal only when their commentId
 * values are equal.
 */
public class Comment implements Parcelable {
    public String commentId;
    public String text;
    public String createTime;
    public String editTime;

    public User author = new User();
    public boolean liked = false;
    public int likeCount;

    public User replyTo = new User();

    public String parentId;

    public String newsId = "";

    public String location = "";
    public String ip = "";
    public String device = "";


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Comment comment = (Comment) o;

        // Two comments that both have a null commentId count as equal. hashCode returns 0 for
        // them, which keeps it consistent with equals.
        return commentId != null ? commentId.equals(comment.commentId) : comment.commentId == null;
    }

    @Override
    public int hashCode() {
        return commentId != null ? commentId.hashCode() : 0;
    }

    public Comment() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Both methods must be changed
     * together, or every later field shifts.
     */
    protected Comment(Parcel in) {
        this.commentId = in.readString();
        this.text = in.readString();
        this.createTime = in.readString();
        this.editTime = in.readString();
        this.author = in.readParcelable(User.class.getClassLoader());
        // The boolean is stored as an int: 1 means true, anything else means false.
        this.liked = in.readInt() == 1;
        this.likeCount = in.readInt();
        this.replyTo = in.readParcelable(User.class.getClassLoader());
        this.parentId = in.readString();
        this.newsId = in.readString();
        this.location = in.readString();
        this.device = in.readString();
        this.ip = in.readString();
    }

    /**
     * Returns "" when there is no author. When the author's name is empty and the author is the
     * current user, the anonymous display name is shown instead.
     */
    public String getAuthorName() {
        String res;
        if (author == null) {
            res = "";
        } else {
            res = author.name;
            if (TextUtils.isEmpty(res) && author.id.equals(AppConfig.getInstance().getUser().id)) {
                res = AppConfig.getInstance().getAnonymousName();
            }
        }
        return res;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.commentId);
        dest.writeString(this.text);
        dest.writeString(this.createTime);
        dest.writeString(this.editTime);
        dest.writeParcelable(this.author, flags);
        dest.writeInt(this.liked ? 1 : 0);
        dest.writeInt(this.likeCount);
        dest.writeParcelable(this.replyTo, flags);
        dest.writeString(this.parentId);
        dest.writeString(this.newsId);
        dest.writeString(this.location);
        dest.writeString(this.device);
        dest.writeString(this.ip);
    }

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
