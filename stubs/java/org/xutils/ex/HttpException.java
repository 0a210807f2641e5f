/* Stand-in for xUtils 3 (org.xutils): HttpException, an HTTP reply with an error status. */
package org.xutils.ex;

public class HttpException extends Exception {
    public HttpException(int code, String message) {
        super(code + " " + message);
    }
}
