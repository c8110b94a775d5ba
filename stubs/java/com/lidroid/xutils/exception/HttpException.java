/*
 * Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException, which no registry serves.
 * HttpUtils hands it to RequestCallBack.onFailure when a request fails or the server answers with
 * an error status.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
        this.exceptionCode = 0;
    }

    /** The HTTP status code of the failed answer, or 0 when no answer arrived. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
