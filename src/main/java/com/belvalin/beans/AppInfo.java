package com.belvalin.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A published version of the app, as the update answer describes it; passed between receivers as
 * the "app_info" extra.
 */
public class AppInfo implements Parcelable {
    public String id;
    public String name;
    public String appName;
    public String versionName;
    public int versionCode;
    public int apkSize;
    public String downloadUrl;
    public String marketUrl;
    public boolean direct;
    public String packageName;

    /**
     * Only versionName is set; the other fields stay null, 0 or false.
     */
    public AppInfo(String version) {
        this.versionName = version;
    }

    /**
     * The fields are read in exactly the order writeToParcel writes them; changing one order
     * without the other shifts every later field.
     */
    protected AppInfo(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.appName = in.readString();
        this.versionName = in.readString();
        this.versionCode = in.readInt();
        this.apkSize = in.readInt();
        this.downloadUrl = in.readString();
        this.marketUrl = in.readString();
        // Written as 1 or 0, since older platform Parcels have no boolean write.
        this.direct = in.readInt() == 1;
        this.packageName = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.appName);
        dest.writeString(this.versionName);
        dest.writeInt(this.versionCode);
        dest.writeInt(this.apkSize);
        dest.writeString(this.downloadUrl);
        dest.writeString(this.marketUrl);
        dest.writeInt(this.direct ? 1 : 0);
        dest.writeString(this.packageName);
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel source) {
            return new AppInfo(source);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
