/*
 * Wraps a list of MsgOuter day groups in one object through a getter and a setter.
 */
package com.vs98.tsapp.bean;

import java.util.List;

public class MsgSaveBean {

    List<MsgOuter> msgOuters;

    public List<MsgOuter> getMsgOuters() {
        return msgOuters;
    }

    public void setMsgOuters(List<MsgOuter> msgOuters) {
        this.msgOuters = msgOuters;
    }
}
