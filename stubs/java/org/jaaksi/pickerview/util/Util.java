/*
 * Stand-in for jaaksi pickerview's org.jaaksi.pickerview.util.Util, which no registry serves.
 */
package org.jaaksi.pickerview.util;

import android.content.Context;

public class Util {

    private Util() {
    }

    /** dp to pixels, rounded. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
