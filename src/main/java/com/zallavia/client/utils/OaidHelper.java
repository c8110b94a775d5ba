/*
 * Asks the device identifier SDK for its advertising IDs and reports them as one text block.
 * requestOaid starts the SDK through MdidSdkHelper and registers this object as the listener. The
 * SDK then calls OnSupport, which reads the OAID, VAID and AAID and shuts the supplier down. It
 * then hands the formatted text to the callback given to the constructor.
 */
package com.zallavia.client.utils;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

public class OaidHelper implements IIdentifierListener {

    public interface OaidCallback {
        void onOaidResult(String result);
    }

    private OaidCallback callback;

    public OaidHelper(OaidCallback callback) {
        this.callback = callback;
    }

    public void requestOaid(Context context) {
        long startTime = System.currentTimeMillis();
        int code = initSdkViaHelper(context);
        long endTime = System.currentTimeMillis();
        Log.d(getClass().getSimpleName(), "return value: " + code);
    }

    private int initSdkViaHelper(Context context) {
        // The returned code is only logged by requestOaid; the identifiers themselves come back
        // through OnSupport.
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    private int initSdkDirect(Context context) {
        MdidSdk sdk = new MdidSdk();
        return sdk.InitSdk(context, this);
    }

    @Override
    public void OnSupport(boolean b, IdSupplier idSupplier) {
        // With a null supplier the callback is never invoked, so the caller receives no result at
        // all.
        if (idSupplier == null) {
            return;
        }
        String oaid = idSupplier.getOAID();
        String vaid = idSupplier.getVAID();
        String aaid = idSupplier.getAAID();
        // Values are concatenated as-is, so a missing identifier shows as the text "null", e.g.
        // "OAID: null".
        String result = "support: " + ((b) ? "true" : "false") + "\n" +
                "OAID: " + oaid + "\n" +
                "VAID: " + vaid + "\n" +
                "AAID: " + aaid + "\n";
        // Shutdown happens only after all three values have been read.
        idSupplier.shutDown();
        // With no callback the built text is dropped.
        if (callback != null) {
            callback.onOaidResult(result);
        }
    }
}
