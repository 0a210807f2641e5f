package com.vs98.tsapp.others;

public class Sentinels {
    /**
     * Fields are not final; DEFAULT_VALUE copies −1 once at class init and does not follow later
     * changes.
     */
    static public int NO_VALUE = -1;
    static public int DEFAULT_VALUE = NO_VALUE;
}
