/*
 * Stand-in for Umeng common's com.umeng.commonsdk.UMConfigure, which no registry serves.
 * preInit/init only log (nothing is sent: Umeng's servers cannot be reached from here);
 * getOaid asks the MSA ID service (com.bun.miitmdid) and reports its OAID, or null when the
 * device has none.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.umeng.commonsdk.listener.OnGetOaidListener;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static final String TAG = "UMConfigure";

    private UMConfigure() {
    }

    public static void preInit(Context context, String key, String channelName) {
        Log.d(TAG, "preInit channel=" + channelName);
    }

    public static void init(Context context, String key, String channelName, int deviceType, String pushSecret) {
        Log.d(TAG, "init channel=" + channelName + " deviceType=" + deviceType);
    }

    public static void getOaid(Context context, final OnGetOaidListener listener) {
        MdidSdkHelper.InitSdk(context, false, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                String oaid = isSupport && supplier != null ? supplier.getOAID() : null;
                if (supplier != null) {
                    supplier.shutDown();
                }
                if (listener != null) {
                    listener.onGetOaid(oaid);
                }
            }
        });
    }
}
