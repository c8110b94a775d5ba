/*
 * Connects VpTicketPager.ticketsList to the RecyclerView with id tickets_list in the inflated
 * view, and clears that field again on unbind.
 */
package com.zallavia.client.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallavia.client.R;

public class VpTicketPager_ViewBinding implements Unbinder {

    private VpTicketPager target;

    public VpTicketPager_ViewBinding(VpTicketPager target, View source) {
        this.target = target;
        // ButterKnife's findRequiredViewAsType throws when the view is missing or has another
        // type.
        target.ticketsList = Utils.findRequiredViewAsType(source, R.id.tickets_list, "field 'ticketsList'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        VpTicketPager target = this.target;
        if (target == null) {throw new IllegalStateException("Bindings already cleared.");}
        // Clearing target first makes any later unbind call fail fast.
        this.target = null;
        target.ticketsList = null;
    }
}
