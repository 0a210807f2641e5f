/*
 * Contract for filling an object from packed struct bytes; ByteWriters' reader implements it.
 */
package com.vs98.struct;

public interface StructReader {
    /**
     * Fills target's fields from the next bytes of the stream, reading exactly the struct's size.
     */
    void readObject(Object target) throws StructException;
}
