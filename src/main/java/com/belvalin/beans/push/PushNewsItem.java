/*
 * Describes a news push notification on top of PushItem, built through create() or from a Parcel,
 * since the no-argument constructor is private. The source and contentType strings drive the
 * isPull, hasBadge, isQr and isYoutube checks.
 */
package com.belvalin.beans.push;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belvalin.beans.NewsItem;

import java.util.List;

public class PushNewsItem extends PushItem implements Parcelable {
    public boolean urgent;
    public boolean notified;
    public String summary;
    public NewsItem news;
    public List newsList;
    public String source;
    public boolean preview;
    public boolean multi;
    public boolean popupEnabled;
    public boolean mediaPush;
    public String newsId;
    public String pushType;
    public String pushAction;

    public static PushNewsItem create() {
        return new PushNewsItem();
    }

    private PushNewsItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * preview, multi, popupEnabled, mediaPush, newsId, pushType and pushAction are not written, so
     * a copy read back from a Parcel has them as false or null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes its part first and the Parcel constructor calls super(in) first,
        // so both sides stay aligned; after that each field must be read in the same order it is
        // written here.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.urgent ? 1 : 0);
        dest.writeInt(this.notified ? 1 : 0);
        dest.writeString(this.summary);
        dest.writeParcelable(this.news, flags);
        dest.writeTypedList(newsList);
        dest.writeString(this.source);
        // read, shown and the fields from pushId on are inherited, yet they are written here,
        // after the news fields.
        dest.writeInt(this.read ? 1 : 0);
        dest.writeInt(this.shown ? 1 : 0);
        dest.writeString(this.pushId);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.contentType);
        dest.writeString(this.imageUrl);
    }

    protected PushNewsItem(Parcel in) {
        super(in);
        this.urgent = in.readInt() != 0;
        this.notified = in.readInt() != 0;
        this.summary = in.readString();
        this.news = in.readParcelable(NewsItem.class.getClassLoader());
        // createTypedArrayList pairs with writeTypedList above and rebuilds each entry with
        // NewsItem.CREATOR.
        this.newsList = in.createTypedArrayList(NewsItem.CREATOR);
        this.source = in.readString();
        this.read = in.readInt() != 0;
        this.shown = in.readInt() != 0;
        this.pushId = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.contentType = in.readString();
        this.imageUrl = in.readString();
    }

    public static final Creator CREATOR = new Creator() {
        public PushNewsItem createPushNewsItem(Parcel source) {
            return new PushNewsItem(source);
        }

        public PushNewsItem[] newPushNewsItemArray(int size) {
            return new PushNewsItem[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return createPushNewsItem(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newPushNewsItemArray(size);
        }
    };

    public boolean isPull() {
        // An empty or null source gives false; otherwise the value must be exactly "pull", case
        // included.
        return !TextUtils.isEmpty(source) && source.equals("pull");
    }

    /**
     * The badge marks a push that came through GCM.
     */
    public boolean hasBadge() {
        // Calling equals on the constant makes a null source return false without a separate
        // check.
        return "gcm".equals(source);
    }

    public boolean isQr() {
        return !TextUtils.isEmpty(source) && source.equals("qr");
    }

    public boolean isYoutube() {
        return !TextUtils.isEmpty(contentType) && contentType.equals("youtube");
    }
}
