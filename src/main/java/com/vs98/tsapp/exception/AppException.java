/*
 * A checked exception that carries only a message string, passed straight to Exception.
 */
package com.vs98.tsapp.exception;


public class AppException extends Exception {
    public AppException(String msg) {
        super(msg);
    }
}
