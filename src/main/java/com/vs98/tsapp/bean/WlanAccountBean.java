/*
 * Maps a saved wireless network entry to an xUtils database table. An id column is marked as the
 * key, and the ssid, bssid and pwd columns sit behind getters and setters.
 */
package com.vs98.tsapp.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "com_vs98_tsapp_db_WlanAccountBean")
public class WlanAccountBean {

    /**
     * isId makes this column the table key. Unlike the other columns, it is a public field with no
     * accessor.
     */
    @Column(name = "id", isId = true)
    public int id;
    @Column(name = "ssid")
    private String ssid;
    @Column(name = "bssid")
    private String bssid;
    @Column(name = "pwd")
    private String pwd;

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public String getPwd() {
        return pwd;
    }
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    /**
     * Prints each column as stored, so an unset string shows as null.
     */
    @Override
    public String toString() {
        return "WlanAccountBean{" +
                "id=" + id +
                ", ssid='" + ssid + '\'' +
                ", bssid='" + bssid + '\'' +
                ", pwd='" + pwd + '\'' +
                '}';
    }
}
