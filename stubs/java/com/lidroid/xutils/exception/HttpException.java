/*
 * Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException, which no registry serves.
 * HttpUtils hands it to RequestCallBack.onFailure when a request fails or the server answers with
 * an error status.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(int exceptionCode, String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
