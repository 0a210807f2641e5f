/* Stand-in for xUtils 3 (org.xutils): DbException, a failed database operation. */
package org.xutils.ex;

public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause);
    }

    public DbException(String message) {
        super(message);
    }
}
