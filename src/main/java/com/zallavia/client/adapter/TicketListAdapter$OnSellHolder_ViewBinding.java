/*
 * Binds the five views of an OnSellHolder by id: the price label, the pink-price toggle, the
 * nested ticket list, the add button and the collapsible ticket container. A missing or wrongly
 * typed view raises an exception that names the field.
 */
package com.zallavia.client.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallavia.client.R;

public class TicketListAdapter$OnSellHolder_ViewBinding implements Unbinder {
  private TicketListAdapter.OnSellHolder target;

  public TicketListAdapter$OnSellHolder_ViewBinding(TicketListAdapter.OnSellHolder target,
      View source) {
    this.target = target;

    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tvPinkPrice = Utils.findRequiredViewAsType(source, R.id.tv_pink_price, "field 'tvPinkPrice'", TextView.class);
    target.ticketList = Utils.findRequiredViewAsType(source, R.id.ticket_list, "field 'ticketList'", RecyclerView.class);
    target.tvAdd = Utils.findRequiredViewAsType(source, R.id.tv_add, "field 'tvAdd'", TextView.class);
    target.llTickets = Utils.findRequiredViewAsType(source, R.id.ll_tickets, "field 'llTickets'", LinearLayout.class);
  }

  /**
   * Clearing target first makes unbind one-shot: a second call finds null and throws. The holder's
   * view fields are released afterwards.
   */
  @Override
  public void unbind() {
    TicketListAdapter.OnSellHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPrice = null;
    target.tvPinkPrice = null;
    target.ticketList = null;
    target.tvAdd = null;
    target.llTickets = null;
  }
}
