/*
 * Stand-in for Umeng push's Vivo channel org.android.agoo.vivo.VivoRegister, which no registry
 * serves. The Vivo channel needs Vivo's push service, which this host lacks, so register only logs
 * that the channel was skipped.
 */
package org.android.agoo.vivo;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class VivoRegister {

    private VivoRegister() {
    }

    public static void register(Context context) {
        Log.i("VivoRegister", "Vivo push channel not available on " + Build.MANUFACTURER + ", not registered");
    }
}
