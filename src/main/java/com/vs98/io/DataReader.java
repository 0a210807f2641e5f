/*
 * The struct-reading type that the io package hands out; it adds nothing to StructReader.
 */
package com.vs98.io;

import com.vs98.struct.StructReader;

public interface DataReader extends StructReader {
}
