/*
 * Looks up the five views of one on-sell ticket row inside the inflated item view and stores them
 * in the holder's fields, so the adapter can write to them directly. Each lookup fails at once if
 * its id is missing or the view has a different type. unbind nulls those same fields and may run
 * only once per binding.
 */
package com.zallavia.client.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallavia.client.R;

public class OnSellListAdapter$OnSellListHolder_ViewBinding implements Unbinder {
    private OnSellListAdapter.OnSellListHolder target;

    public OnSellListAdapter$OnSellListHolder_ViewBinding(OnSellListAdapter.OnSellListHolder target, View source) {
        this.target = target;

        target.tvSeatType = Utils.findRequiredViewAsType(source, R.id.tv_seat_type, "field 'tvSeatType'", TextView.class);
        target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
        target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
        target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", TextView.class);
        target.rlTicket = Utils.findRequiredViewAsType(source, R.id.rl_ticket, "field 'rlTicket'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        OnSellListAdapter.OnSellListHolder target = this.target;
        // Clearing target first makes a second unbind throw instead of silently nulling fields
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvSeatType = null;
        target.tvPrice = null;
        target.tvCount = null;
        target.delete = null;
        target.rlTicket = null;
    }
}
