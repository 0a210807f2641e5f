/*
 * The id list is set before serialising the body; if it is never set, the field stays null.
 */
package com.vs98.tsapp.bean;

import java.util.List;

/**
 * Request body of the device check API: {"cloudid":[...]}.
 */
public class CheckBean {
    private List<String> cloudid;

    public void setCloudid(List<String> cloudid) {
        this.cloudid = cloudid;
    }
}
