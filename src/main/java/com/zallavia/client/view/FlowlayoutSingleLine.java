/*
 * A LinearLayout subclass whose constructors only forward to the parent.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FlowlayoutSingleLine extends LinearLayout {

    private int mpadding;

    public FlowlayoutSingleLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FlowlayoutSingleLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public FlowlayoutSingleLine(Context context) {
        super(context);
    }

    /**
     * The cast needs the parent to have supplied LinearLayout.LayoutParams; otherwise it throws
     * ClassCastException.
     */
    private void ensureLayoutParams() {
        LinearLayout.LayoutParams lp = (LayoutParams) this.getLayoutParams();
    }
}
