/*
 * Holds one event record (sound, uid, event time, udid, ip, alert, os and event type) and serves
 * both as an xUtils table row and as a Parcelable. The column annotations map each field to the
 * table, with id as the key. writeToParcel and the Parcel constructor carry the eight non-id
 * fields in matching order. JsonRootBean nests it through writeParcelable and restores it with
 * this class's CREATOR.
 */
package com.vs98.tsapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "com_vs98_tsapp_db_custom_content")
public class custom_content implements Parcelable{
    /**
     * id is the table key but is not written to the Parcel. A copy rebuilt from a Parcel therefore
     * has id 0, whatever row it came from.
     */
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "sound")
    private String sound;
    @Column(name = "uid")
    private String uid;
    /**
     * event_time is an int column among string fields, carried with writeInt and readInt.
     */
    @Column(name = "event_time")
    private int event_time;
    @Column(name = "udid")
    private String udid;
    @Column(name = "ip")
    private String ip;
    @Column(name = "alert")
    private String alert;
    @Column(name = "os")
    private String os;
    @Column(name = "event_type")
    private String event_type;

    @Override
    public String toString() {
        return "custom_content{" +
                "id=" + id +
                ", sound='" + sound + '\'' +
                ", uid='" + uid + '\'' +
                ", event_time=" + event_time +
                ", udid='" + udid + '\'' +
                ", ip='" + ip + '\'' +
                ", alert='" + alert + '\'' +
                ", os='" + os + '\'' +
                ", event_type='" + event_type + '\'' +
                '}';
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getSound() {
        return sound;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setEvent_time(int event_time) {
        this.event_time = event_time;
    }

    public int getEvent_time() {
        return event_time;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getUdid() {
        return udid;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getAlert() {
        return alert;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOs() {
        return os;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public String getEvent_type() {
        return event_type;
    }


    /**
     * Rebuilds an instance through the Parcel constructor. JsonRootBean reaches this through
     * readParcelable with this class's loader.
     */
    public static final Creator<custom_content> CREATOR = new Creator<custom_content>() {
        @Override
        public custom_content createFromParcel(Parcel source) {

            return new custom_content(source);
        }

        @Override
        public custom_content[] newArray(int size) {
            return new custom_content[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is sound, uid, event_time, udid, ip, alert, os, event_type. Moving one line
        // here without the matching read in the Parcel constructor shifts every later value.
        dest.writeString(this.sound);
        dest.writeString(this.uid);
        dest.writeInt(this.event_time);
        dest.writeString(this.udid);
        dest.writeString(this.ip);
        dest.writeString(this.alert);
        dest.writeString(this.os);
        dest.writeString(this.event_type);
    }

    /**
     * Leaves every field at its default: null strings and zero ints.
     */
    public custom_content() {
    }

    /**
     * Reads the eight fields in writeToParcel's order. The one int comes third, between uid and
     * udid.
     */
    protected custom_content(Parcel in) {
        this.sound = in.readString();
        this.uid = in.readString();
        this.event_time = in.readInt();
        this.udid = in.readString();
        this.ip = in.readString();
        this.alert = in.readString();
        this.os = in.readString();
        this.event_type = in.readString();
    }
}
