package com.zallavia.client.push;

import android.content.Context;

import com.c.a.c_2;

public class PushClientProvider {

    private static c_2 pushClient;
    private static final Object lock = new Object();


    /**
     * Creates the shared client on the first call and returns the cached one after that. Only the
     * creation runs under the lock.
     */
    public static c_2 getPushClient(Context context){
        if (pushClient == null) {
            synchronized (lock) {
                pushClient = c_2.a(context);
            }
        }
        return pushClient;
    }
}
