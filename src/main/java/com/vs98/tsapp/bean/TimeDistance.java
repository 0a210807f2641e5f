/*
 * Plain holder with public fields. A recording from 08:00 to 08:30 has startTime 28800 and endTime
 * 30600.
 */
package com.vs98.tsapp.bean;

/**
 * One recording on the time line: start and end in seconds since local midnight, and whether an alarm made it.
 */
public class TimeDistance {
    public long startTime;
    public long endTime;
    public boolean isAlarm;
}
