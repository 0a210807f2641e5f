/*
 * Wraps a single Dev value with a getter, a setter and a toString that prints it in braces.
 */
package com.vs98.tsapp.bean;

public class JpushMsgBean {
    private Dev dev;

    public void setDev(Dev dev) {
        this.dev = dev;
    }

    public Dev getDev() {

        return dev;
    }

    @Override
    public String toString() {
        return "JpushMsgBean{" +
                "dev=" + dev +
                '}';
    }
}
