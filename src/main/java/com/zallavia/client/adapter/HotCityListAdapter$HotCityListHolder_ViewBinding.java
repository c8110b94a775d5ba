/*
 * Binds and later clears the one text view of a HotCityListAdapter row holder. The constructor
 * finds it in the source view by id and fails if it is missing or not a TextView. unbind nulls it
 * and drops the target, so a second unbind throws.
 */
package com.zallavia.client.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zallavia.client.R;

public class HotCityListAdapter$HotCityListHolder_ViewBinding implements Unbinder {
    private HotCityListAdapter.HotCityListHolder target;

    public HotCityListAdapter$HotCityListHolder_ViewBinding(HotCityListAdapter.HotCityListHolder target, View source) {
        this.target = target;

        target.tvHotCity = butterknife.internal.Utils.findRequiredViewAsType(source,
                R.id.tv_hot_city, "field 'tvHotCity'", TextView.class);
    }

    @Override
    public void unbind() {
        HotCityListAdapter.HotCityListHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvHotCity = null;
    }
}
