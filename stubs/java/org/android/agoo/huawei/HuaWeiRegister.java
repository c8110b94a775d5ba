/*
 * Stand-in for Umeng push's Huawei channel org.android.agoo.huawei.HuaWeiRegister, which no
 * registry serves. The Huawei channel needs Huawei Mobile Services, which this host lacks, so
 * register only logs that the channel was skipped. (Callers pass the application context, once
 * cast to Application and once not, so it takes a Context.)
 */
package org.android.agoo.huawei;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class HuaWeiRegister {

    private HuaWeiRegister() {
    }

    public static void register(Context context) {
        Log.i("HuaWeiRegister", "Huawei push channel not available on " + Build.MANUFACTURER + ", not registered");
    }
}
