/*
 * Groups a list of Dev entries under one day string, with a checked flag alongside. All three are
 * plain fields behind getters and setters that assign directly, with no checks.
 */
package com.vs98.tsapp.bean;

import java.util.List;

public class MsgOuter {
    private String day;

    public boolean isIschecked() {
        return ischecked;
    }

    public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }

    private boolean ischecked;
    private List<Dev> msgInners;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public List<Dev> getMsgInners() {
        return msgInners;
    }

    public void setMsgInners(List<Dev> msgInners) {
        this.msgInners = msgInners;
    }
}
