/*
 * Stand-in for xUtils 2's com.lidroid.xutils.exception.DbException, which no registry serves.
 * DbUtils throws it when the local store cannot be read or written.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
