/*
 * Holds an image path, a selection flag and an integer type, and lets Android pass them between
 * components through a Parcel. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order, and VideoImageBean extends this layout.
 */
package com.vs98.tsapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageBean implements Parcelable, Cloneable {
    public String str_imagePath;
    public boolean isSelect;
    public int type = 0;

    public ImageBean(String str_imagePath, boolean isSelect,int type) {
        this.str_imagePath = str_imagePath;
        this.isSelect = isSelect;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.str_imagePath);
        // The boolean is stored as one byte: 1 for true, 0 for false.
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        dest.writeInt(this.type);
    }

    /**
     * Reads the path, the flag and the type in the order writeToParcel wrote them. Any nonzero
     * byte comes back as true.
     */
    protected ImageBean(Parcel in) {
        this.str_imagePath = in.readString();
        this.isSelect = in.readByte() != 0;
        this.type = in.readInt();
    }

    public static final Parcelable.Creator<ImageBean> CREATOR = new Parcelable.Creator<ImageBean>() {
        @Override
        public ImageBean createFromParcel(Parcel source) {
            return new ImageBean(source);
        }

        @Override
        public ImageBean[] newArray(int size) {
            return new ImageBean[size];
        }
    };

}
