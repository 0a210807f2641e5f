/*
 * Pairs a description string with a custom_content object and makes the pair Parcelable. The
 * nested object is written with writeParcelable, so its own CREATOR rebuilds it on read.
 */
package com.vs98.tsapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class JsonRootBean implements Parcelable {
    private String description;
    private custom_content custom_content;

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setCustom_content(com.vs98.tsapp.bean.custom_content custom_content) {
        this.custom_content = custom_content;
    }

    public com.vs98.tsapp.bean.custom_content getCustom_content() {
        return custom_content;
    }


    public static final Creator<JsonRootBean> CREATOR = new Creator<JsonRootBean>() {
        @Override
        public JsonRootBean createFromParcel(Parcel source) {

            return new JsonRootBean(source);
        }

        @Override
        public JsonRootBean[] newArray(int size) {
            return new JsonRootBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.description);
        // writeParcelable records the object's class along with its fields. This is why the Parcel
        // constructor passes custom_content's class loader when it reads the object back.
        dest.writeParcelable(this.custom_content, flags);
    }

    /**
     * Leaves both fields null until the setters fill them.
     */
    public JsonRootBean() {
    }

    protected JsonRootBean(Parcel in) {
        this.description = in.readString();
        // Must follow the description read, matching the write order in writeToParcel.
        this.custom_content = in.readParcelable(com.vs98.tsapp.bean.custom_content.class.getClassLoader());
    }
}
