/*
 * Records one reading of a news item (position, progress, duration, scale and where it came from)
 * and carries it between components as a Parcelable, with writeToParcel and the Parcel constructor
 * keeping the same field order.
 */
package com.belvalin.beans.statistic;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class NewsReadRecord implements Parcelable {
    public String newsId;
    public String template;
    public String freshId;
    public String extParams;
    /**
     * 页面索引号
     */
    public int position;
    /**
     * rank, order and recordTime are not written to the Parcel, so a copy read from one has them
     * at 0.
     */
    public int rank;
    public int order;
    public long recordTime;
    public long timestamp;
    /**
     * 阅读页面的百分比
     */
    public float progress;
    /**
     * 时长
     */
    public double durationSeconds;
    /**
     * scale defaults to 1, not 0, and is parceled, so an untouched record still has 1 after a
     * round trip.
     */
    public float scale = 1f;

    public String channel;
    public String source;
    public String referrer;

    /**
     * Starts as an empty Bundle; a record read from a Parcel gets the Bundle that readBundle
     * returns, using this class's loader to rebuild any custom values in it.
     */
    public Bundle extras = new Bundle();


    public NewsReadRecord() {

    }

    protected NewsReadRecord(Parcel in) {
        this.newsId = in.readString();
        this.template = in.readString();
        this.freshId = in.readString();
        this.extParams = in.readString();
        this.position = in.readInt();
        this.timestamp = in.readLong();
        this.progress = in.readFloat();
        // durationSeconds is a double and goes through readDouble; reading it with any other width
        // would shift every later field.
        this.durationSeconds = in.readDouble();
        this.scale = in.readFloat();
        this.channel = in.readString();
        this.source = in.readString();
        this.referrer = in.readString();
        this.extras = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.newsId);
        dest.writeString(this.template);
        dest.writeString(this.freshId);
        dest.writeString(this.extParams);
        dest.writeInt(this.position);
        dest.writeLong(this.timestamp);
        dest.writeFloat(this.progress);
        dest.writeDouble(this.durationSeconds);
        dest.writeFloat(this.scale);
        dest.writeString(this.channel);
        dest.writeString(this.source);
        dest.writeString(this.referrer);
        dest.writeBundle(this.extras);
    }

    public static final Creator CREATOR = new Creator() {
        public NewsReadRecord createNewsReadRecord(Parcel source) {
            return new NewsReadRecord(source);
        }

        public NewsReadRecord[] newNewsReadRecordArray(int size) {
            return new NewsReadRecord[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return createNewsReadRecord(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newNewsReadRecordArray(size);
        }
    };
}
