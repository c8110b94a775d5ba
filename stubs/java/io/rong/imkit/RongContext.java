/*
 * Stand-in for RongCloud IM 2.x io.rong.imkit.RongContext, which no registry serves: the kit's
 * context, wrapping the application context given to RongIM.init. getInstance() is null until
 * then, which the app checks to see whether the kit was set up.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

public class RongContext extends ContextWrapper {
    private static RongContext instance;

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        instance = new RongContext(context.getApplicationContext());
    }

    public static RongContext getInstance() {
        return instance;
    }
}
