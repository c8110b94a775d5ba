/*
 * Stand-in for the MSA OAID SDK's com.bun.miitmdid.core.MdidSdkHelper, which no registry serves.
 * Same outcome as MdidSdk.InitSdk: the host has no ID service, which is reported to the listener.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

public class MdidSdkHelper {

    private MdidSdkHelper() {
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        int code = new MdidSdk().InitSdk(context, listener);
        if (isLogOn) {
            Log.i("MdidSdkHelper", "InitSdk: no device ID service, code " + code);
        }
        return code;
    }
}
