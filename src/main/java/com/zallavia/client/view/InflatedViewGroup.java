package com.zallavia.client.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewGroup that inflates a layout resource into itself; it does not lay out its children.
 */
public class InflatedViewGroup extends ViewGroup {

    /**
     * layoutId is ignored here. Children only appear after inflateLayout is called.
     */
    public InflatedViewGroup(Context context, int layoutId) {
        super(context);
    }

    public void inflateLayout(Context context, int layoutId) {
        View.inflate(context, layoutId, this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }
}
