/*
 * Makes struct readers for the io package by passing the stream and byte order straight to
 * ByteWriters.newReader.
 */
package com.vs98.io;

import com.vs98.struct.ByteWriters;

import java.io.InputStream;
import java.nio.ByteOrder;

public final class ReaderFactory {

    private ReaderFactory() {
    }

    public static DataReader createReader(InputStream in, ByteOrder order) {
        return ByteWriters.newReader(in, order);
    }
}
