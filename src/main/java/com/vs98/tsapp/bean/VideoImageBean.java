/*
 * Extends ImageBean with a video path, a numeric id and a long time, and keeps the parent's Parcel
 * layout as a prefix. The extra fields are set only by the six-argument constructor or the Parcel
 * constructor. Its own CREATOR makes a Parcel yield a VideoImageBean rather than a plain
 * ImageBean.
 */
package com.vs98.tsapp.bean;

import android.os.Parcel;
import android.os.Parcelable;


public class VideoImageBean extends ImageBean {

    public String video_path;
    public int id;
    public long time;

    /**
     * The arguments take id first, but the Parcel stores id last. Argument order and Parcel order
     * are independent of each other.
     */
    public VideoImageBean(int id,String str_imagePath, boolean isSelect, int type, String video_path, long time) {
        super(str_imagePath, isSelect,type);
        this.video_path = video_path;
        this.time = time;
        this.id = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first, then video_path, time and id. The Parcel constructor calls
        // super(in) first to match this layout.
        super.writeToParcel(dest, flags);
        dest.writeString(this.video_path);
        dest.writeLong(this.time);
        dest.writeInt(this.id);
    }

    protected VideoImageBean(Parcel in) {
        super(in);
        this.video_path = in.readString();
        // time is read with readLong to match the writeLong on the write side. Reading it as an
        // int would misplace the id that follows.
        this.time = in.readLong();
        this.id = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<VideoImageBean> CREATOR = new Parcelable.Creator<VideoImageBean>() {
        @Override
        public VideoImageBean createFromParcel(Parcel source) {
            return new VideoImageBean(source);
        }

        @Override
        public VideoImageBean[] newArray(int size) {
            return new VideoImageBean[size];
        }
    };
}
