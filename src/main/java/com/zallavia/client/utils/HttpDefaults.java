/*
 * Static HTTP defaults: both factory methods return null; DEFAULT_KEY is a mutable shared string.
 */
package com.zallavia.client.utils;

public class HttpDefaults {
    public static okhttp3.Call.Factory defaultCallFactory() {
        return null;
    }

    public static okhttp3.OkHttpClient defaultClient() {
        return null;
    }

    public static String DEFAULT_KEY = "zjk";
}
