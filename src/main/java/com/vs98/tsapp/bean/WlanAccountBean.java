package com.vs98.tsapp.bean;

import org.a.d.a.a;
import org.a.d.a.b;

@b(a = "com_vs98_tsapp_db_WlanAccountBean")
public class WlanAccountBean {

    /**
     * id has no setter; it is public and assigned directly.
     */
    @a(a = "id",c = true)
    public int id;
    @a(a = "ssid")
    private String ssid;
    @a(a = "bssid")
    private String bssid;
    @a(a = "pwd")
    private String pwd;

    /**
     * Each getter returns null until its matching setter has been called.
     */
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
