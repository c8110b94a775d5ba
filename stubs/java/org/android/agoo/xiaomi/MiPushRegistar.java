/*
 * Stand-in for Umeng push's Xiaomi channel org.android.agoo.xiaomi.MiPushRegistar, which no
 * registry serves. The Xiaomi channel only exists on Xiaomi phones with MIUI push services; this
 * host has none, so register only logs that the channel was skipped.
 */
package org.android.agoo.xiaomi;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class MiPushRegistar {

    private MiPushRegistar() {
    }

    public static void register(Context context, String appId, String appKey) {
        Log.i("MiPushRegistar", "Xiaomi push channel not available on " + Build.MANUFACTURER + ", not registered");
    }
}
