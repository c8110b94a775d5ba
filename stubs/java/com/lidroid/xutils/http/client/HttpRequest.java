/*
 * Stand-in for xUtils 2's com.lidroid.xutils.http.client.HttpRequest, which no registry serves.
 * Only its nested HttpMethod enum is used by the app (as the first argument of HttpUtils.send).
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    private HttpRequest() {
    }

    /** The HTTP methods the app sends. */
    public enum HttpMethod {
        GET,
        POST
    }
}
