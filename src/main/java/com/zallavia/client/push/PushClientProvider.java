/*
 * Lazily creates one shared DbUtils instance on first request, using double-checked locking on a
 * volatile field. Later calls return that instance and ignore their context.
 */
package com.zallavia.client.push;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

public class PushClientProvider {

    private static volatile DbUtils pushClient;
    private static final Object lock = new Object();


    public static DbUtils getPushClient(Context context){
        if (pushClient == null) {
            synchronized (lock) {
                if (pushClient == null) {
                    pushClient = DbUtils.create(context);
                }
            }
        }
        return pushClient;
    }
}
