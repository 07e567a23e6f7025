/*
 * Parcelable user record. The no-argument constructor gives every string field an empty value
 * instead of null. A parcel carries name, portraitUrl, id, gender, type, status, token and source.
 * age, verified and rawJson are not written, so after a round trip they come back as 0, false and
 * null. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.belvalin.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 用户
 */
public class User implements Parcelable {
    public int status;              // 用户认证状态
    public String name;             // 用户name
    public String portraitUrl;      // 头像
    public String id;               // 用户id
    public int gender;              // 用户性别
    public String token;            // 用户token
    public String source;           // 用户来源
    public int type;                // 用户类型
    public int age;
    public boolean verified;
    public JSONObject rawJson;

    public User() {
        // Empty strings let callers use the fields without null checks, and a fresh User reports
        // isValid() as false.
        name = "";
        portraitUrl = "";
        id = "";
        token = "";
        source = "";
    }

    protected User(Parcel in) {
        // Order mirrors writeToParcel: three strings, three ints, then token and source; swapping
        // two same-typed fields would silently misassign them.
        name = in.readString();
        portraitUrl = in.readString();
        id = in.readString();
        gender = in.readInt();
        type = in.readInt();
        status = in.readInt();
        token = in.readString();
        source = in.readString();
    }

    public static final Creator CREATOR = new Creator() {
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * A user the server named: it has both an id and a name.
     */
    public boolean isValid() {
        return !android.text.TextUtils.isEmpty(id) && !android.text.TextUtils.isEmpty(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Only some fields are listed; type, age, verified and rawJson are not.
        return "User{" +
                "status=" + status +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", portraitUrl='" + portraitUrl + '\'' +
                ", gender=" + gender +
                ", token='" + token + '\'' +
                ", source='" + source + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must also be read at the same position in the Parcel constructor.
        dest.writeString(name);
        dest.writeString(portraitUrl);
        dest.writeString(id);
        dest.writeInt(gender);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeString(token);
        dest.writeString(source);
    }
}
