/*
 * Reply model read only through getters. With no setters or constructor, its fields get their
 * values only from reflection-based parsing.
 */
package com.vs98.tsapp.bean;

import java.util.List;

/**
 * Reply of the device check API: result 0 is a valid answer, illegal lists the cloud ids that are refused.
 */
public class AllowBean {
    private int result;
    private List<String> illegal;

    public int getResult() {
        return result;
    }

    public List<String> getIllegal() {
        return illegal;
    }

    @Override
    public String toString() {
        return "AllowBean{" +
                "result=" + result +
                ", illegal=" + illegal +
                '}';
    }
}
