/*
 * Binds and later clears the two view fields of a BannerHeaderAdapter row holder. The constructor
 * looks up both views in the source view by id and fails if either is missing or has the wrong
 * type. unbind nulls both fields and drops the target, so a second unbind throws.
 */
package com.zallavia.client.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.zallavia.client.R;

public class BannerHeaderAdapter$VH_ViewBinding implements Unbinder {
    private BannerHeaderAdapter.VH target;

    public BannerHeaderAdapter$VH_ViewBinding(BannerHeaderAdapter.VH target, View source) {
        this.target = target;

        target.currentCity = butterknife.internal.Utils.findRequiredViewAsType(source,
                R.id.current_city, "field 'currentCity'", TextView.class);
        target.rvHotCity = butterknife.internal.Utils.findRequiredViewAsType(source,
                R.id.rv_hot_city, "field 'rvHotCity'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        BannerHeaderAdapter.VH target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.currentCity = null;
        target.rvHotCity = null;
    }
}
