/*
 * Describes one found device by ID name, IP address, numeric type, version and model. All five are
 * fixed at construction and exposed only through getters. The class is Parcelable: writeToParcel
 * writes the fields in one order, and the Parcel constructor reads them back in that same order.
 */
package com.vs98.tsapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchDevList implements Parcelable {
    private String devIDName;
    private String devIPAddr;
    private int devType;
    private String version;
    private String model;

    public SearchDevList(String devIDName, String devIPAddr, int devType, String version, String model) {
        this.devIDName = devIDName;
        this.devIPAddr = devIPAddr;
        this.devType = devType;
        this.version = version;
        this.model = model;
    }

    public String getDevIDName() {
        return devIDName;
    }

    public String getDevIPAddr() {
        return devIPAddr;
    }

    public int getDevType() {
        return devType;
    }

    public String getVersion() {
        return version;
    }

    public String getModel() {
        return model;
    }


    public static final Creator<SearchDevList> CREATOR = new Creator<SearchDevList>() {
        @Override
        public SearchDevList createFromParcel(Parcel source) {

            return new SearchDevList(source);
        }

        @Override
        public SearchDevList[] newArray(int size) {
            return new SearchDevList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is ID name, IP address, type, version, model. Adding or moving a field means
        // changing the Parcel constructor the same way, or every later value is misread.
        dest.writeString(this.devIDName);
        dest.writeString(this.devIPAddr);
        dest.writeInt(this.devType);
        dest.writeString(this.version);
        dest.writeString(this.model);
    }

    /**
     * Mirrors writeToParcel field for field. The single int sits between the second and third
     * strings, so its position must not shift.
     */
    protected SearchDevList(Parcel in) {
        this.devIDName = in.readString();
        this.devIPAddr = in.readString();
        this.devType = in.readInt();
        this.version = in.readString();
        this.model = in.readString();
    }
}
