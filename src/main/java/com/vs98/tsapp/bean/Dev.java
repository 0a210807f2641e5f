/*
 * Stored as a table row through the xUtils annotations and passed between screens as a Parcelable.
 * writeToParcel and the Parcel constructor must use the same field order, because a parcel stores
 * values without names.
 */
package com.vs98.tsapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One alarm event of a device as the push server sends it ({"uuid":..,"time":"<epoch seconds>"}); devName,
 * day and hour are filled in on receipt.
 */
@Table(name = "com_vs98_tsapp_db_Dev")
public class Dev implements Parcelable {
    /**
     * isId makes this column the table's key.
     */
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "uuid")
    private String uuid;
    @Column(name = "time")
    private String time;
    @Column(name = "devName")
    private String devName;
    @Column(name = "day")
    private String day;
    @Column(name = "hour")
    private String hour;

    public String getUuid() {
        return uuid;
    }

    public String getTime() {
        return time;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    @Override
    public String toString() {
        return "Dev{" +
                "uuid='" + uuid + '\'' +
                ", time='" + time + '\'' +
                ", devName='" + devName + '\'' +
                ", day='" + day + '\'' +
                ", hour='" + hour + '\'' +
                '}';
    }

    /**
     * Android uses CREATOR to rebuild a Dev from a parcel, and newArray to make typed arrays.
     */
    public static final Creator<Dev> CREATOR = new Creator<Dev>() {
        @Override
        public Dev createFromParcel(Parcel source) {
            return new Dev(source);
        }

        @Override
        public Dev[] newArray(int size) {
            return new Dev[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order id, uuid, time, devName, day, hour; the Parcel constructor reads them back in this
        // order.
        dest.writeInt(this.id);
        dest.writeString(this.uuid);
        dest.writeString(this.time);
        dest.writeString(this.devName);
        dest.writeString(this.day);
        dest.writeString(this.hour);
    }

    /**
     * Used when a Dev is built field by field rather than from a parcel.
     */
    public Dev() {
    }

    protected Dev(Parcel in) {
        this.id = in.readInt();
        this.uuid = in.readString();
        this.time = in.readString();
        this.devName = in.readString();
        this.day = in.readString();
        this.hour = in.readString();
    }
}
