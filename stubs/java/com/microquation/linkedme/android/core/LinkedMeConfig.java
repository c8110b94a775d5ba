/*
 * Stand-in for the LinkedME SDK's com.microquation.linkedme.android.core.LinkedMeConfig, which is
 * not in the tree and no registry serves. Debug mode follows the app's debuggable flag; log()
 * writes to the log only in debug mode.
 */
package com.microquation.linkedme.android.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class LinkedMeConfig {

    private static LinkedMeConfig instance;

    private final boolean debug;

    private LinkedMeConfig(Context context) {
        this.debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static synchronized LinkedMeConfig getInstance(Context context) {
        if (instance == null) {
            instance = new LinkedMeConfig(context);
        }
        return instance;
    }

    public boolean isDebug() {
        return debug;
    }

    public static void log(String tag, String message) {
        LinkedMeConfig config;
        synchronized (LinkedMeConfig.class) {
            config = instance;
        }
        if (config != null && config.debug) {
            Log.i(tag, message);
        }
    }
}
