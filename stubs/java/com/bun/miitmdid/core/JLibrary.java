/*
 * Stand-in for the MSA OAID SDK's com.bun.miitmdid.core.JLibrary, which no registry serves.
 * The real InitEntry loads the SDK's native library; this stand-in has none to load.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    private JLibrary() {
    }

    public static void InitEntry(Context context) {
        // Nothing native to load.
    }
}
