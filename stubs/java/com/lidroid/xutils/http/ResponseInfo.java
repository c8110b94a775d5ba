/*
 * Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo, which no registry serves.
 * Carries the HTTP status code and the body (a String for send, the written File for download).
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final int statusCode;
    public final T result;

    public ResponseInfo(int statusCode, T result) {
        this.statusCode = statusCode;
        this.result = result;
    }
}
