/*
 * Contract for writing an object's annotated fields as packed bytes; ByteWriters' writer
 * implements it.
 */
package com.vs98.struct;

public interface StructWriter {
    void writeObject(Object src) throws StructException;

    /**
     * Same as writeObject.
     */
    void write(Object src) throws StructException;
}
