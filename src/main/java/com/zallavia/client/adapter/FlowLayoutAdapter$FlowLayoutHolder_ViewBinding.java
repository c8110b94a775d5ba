/*
 * Binds and later clears the price text and the label image of a FlowLayoutAdapter row holder. The
 * constructor looks up both views in the source view by id and fails if either is missing or has
 * the wrong type. unbind nulls both fields and drops the target, so a second unbind throws.
 */
package com.zallavia.client.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zallavia.client.R;

public class FlowLayoutAdapter$FlowLayoutHolder_ViewBinding implements Unbinder {
    private FlowLayoutAdapter.FlowLayoutHolder target;

    public FlowLayoutAdapter$FlowLayoutHolder_ViewBinding(FlowLayoutAdapter.FlowLayoutHolder target, View source) {
        this.target = target;

        target.tvPrice = butterknife.internal.Utils.findRequiredViewAsType(source,
                R.id.tv_price, "field 'tvPrice'", TextView.class);
        target.ivLabel = butterknife.internal.Utils.findRequiredViewAsType(source,
                R.id.iv_label, "field 'ivLabel'", ImageView.class);
    }

    @Override
    public void unbind() {
        FlowLayoutAdapter.FlowLayoutHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvPrice = null;
        target.ivLabel = null;
    }
}
