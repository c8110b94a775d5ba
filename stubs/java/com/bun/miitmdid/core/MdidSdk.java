/*
 * Stand-in for the MSA OAID SDK's com.bun.miitmdid.core.MdidSdk, which no registry serves.
 * Device identifiers come from the phone maker's ID service, which this host does not have, so
 * InitSdk reports "not supported" to the listener (with a supplier that offers no identifiers)
 * and returns the SDK's "device not supported" code.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.supplier.IdSupplier;

public class MdidSdk {

    /** The SDK's return code for a device whose maker offers no ID service. */
    static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public MdidSdk() {
    }

    public int InitSdk(Context context, IIdentifierListener listener) {
        if (listener != null) {
            listener.OnSupport(false, new UnsupportedSupplier());
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }

    private static final class UnsupportedSupplier implements IdSupplier {
        @Override
        public boolean isSupported() {
            return false;
        }

        @Override
        public String getOAID() {
            return "";
        }

        @Override
        public String getVAID() {
            return "";
        }

        @Override
        public String getAAID() {
            return "";
        }

        @Override
        public void shutDown() {
        }
    }
}
