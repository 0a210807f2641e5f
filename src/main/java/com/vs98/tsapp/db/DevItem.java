/*
 * One saved camera as a row of the local xUtils database table named in @Table: its ID and name,
 * the login it is opened with, when it was added, and the result of the allow check. The annotated
 * fields map one to one onto columns, and the plain getters and setters are how a record is read
 * and changed. Serializable lets a whole record be written out as one object.
 */
package com.vs98.tsapp.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/*设备数据库*/
@Table(name = "com_vs98_tsapp_db_DevItem")
public class DevItem implements Serializable {
    /**
     * The primary key: isId marks it as the column the database uses to find this row when it is
     * updated or deleted.
     */
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "devID")
    private String devID;
    @Column(name = "devName")
    private String devName;
    @Column(name = "user")
    private String user;
    @Column(name = "pass")
    private String pass;
    /**
     * When the device was added, in milliseconds.
     */
    @Column(name = "time")
    private long time;
    /**
     * 1 allowed (the column default, so a new device can be opened), -1 refused by the check API.
     */
    @Column(name = "isAllow", property = "DEFAULT 1")
    public int isAllow = 1;
    /**
     * Set once the check API has answered for this device.
     */
    @Column(name = "checked", property = "DEFAULT 0")
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDevID() {
        return devID;
    }

    public void setDevID(String devID) {
        this.devID = devID;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setIsAllow(int isAllow) {
        this.isAllow = isAllow;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        // Lists every field except pass, so logging a record never prints the password.
        return "DevItem{" +
                "id=" + id +
                ", devID='" + devID + '\'' +
                ", devName='" + devName + '\'' +
                ", user='" + user + '\'' +
                ", time=" + time +
                ", isAllow=" + isAllow +
                ", checked=" + checked +
                '}';
    }
}
