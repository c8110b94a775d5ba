/*
 * Stand-in for Taobao agoo's com.taobao.agoo.TaobaoRegister (Umeng push's channel), which no
 * registry serves. Remembers which ACCS configuration tag push registration is to use.
 */
package com.taobao.agoo;

import android.content.Context;

public class TaobaoRegister {

    private static volatile String accsConfigTag = "default";

    private TaobaoRegister() {
    }

    public static void setAccsConfigTag(Context context, String tag) {
        accsConfigTag = tag;
    }
}
