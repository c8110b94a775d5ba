/*
 * Binds a NoTicketHolder's price view and sell view by id when the holder is built, and clears
 * them on unbind. Each lookup throws an exception naming the field if the view is absent or has
 * another type. A second unbind throws because target is already null.
 */
package com.zallavia.client.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallavia.client.R;

public class TicketListAdapter$NoTicketHolder_ViewBinding implements Unbinder {
  private TicketListAdapter.NoTicketHolder target;

  public TicketListAdapter$NoTicketHolder_ViewBinding(TicketListAdapter.NoTicketHolder target,
      View source) {
    this.target = target;

    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tvToSell = Utils.findRequiredViewAsType(source, R.id.tv_to_sell, "field 'tvToSell'", TextView.class);
  }

  @Override
  public void unbind() {
    TicketListAdapter.NoTicketHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPrice = null;
    target.tvToSell = null;
  }
}
