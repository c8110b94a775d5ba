/*
 * Stand-in for Taobao ACCS's com.taobao.accs.ACCSClient (Umeng push's channel), which no registry
 * serves. init records the channel configuration under its tag; no connection to the ACCS
 * servers is made (they cannot be reached from here).
 */
package com.taobao.accs;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ACCSClient {

    private static final Map<String, AccsClientConfig> CONFIGS = new ConcurrentHashMap<>();

    private ACCSClient() {
    }

    public static void init(Context context, AccsClientConfig config) {
        CONFIGS.put(config.getTag() == null ? "default" : config.getTag(), config);
    }
}
