/*
 * Reads single bits of an int; example: getBit(6, 1) is 1 and getBit(6, 0) is 0, since 6 is binary
 * 110.
 */
package com.vs98.tsapp.util;

/**
 * Bits of a device's flag words.
 */
public class BitUtil {

    /** The bit at index (0 = lowest) of value: 0 or 1. */
    public static int getBit(int value, int index) {
        return (value >> index) & 1;
    }
}
