/*
 * The one checked error of struct reading and writing; it also wraps IO and reflection failures.
 */
package com.vs98.struct;

public class StructException extends Exception {

    public StructException(String message) {
        super(message);
    }

    public StructException(Throwable cause) {
        super(cause);
    }
}
