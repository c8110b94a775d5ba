/*
 * Links the three view fields of MyOrderList to their layout views by id, and clears them again.
 * The one-argument constructor finds the views under the activity window's decor view. unbind sets
 * the fields and the stored target to null, so a second unbind throws IllegalStateException.
 */
package com.zallavia.client.processactivity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.zallavia.client.R;

public class MyOrderList_ViewBinding implements Unbinder {
  private MyOrderList target;

  public MyOrderList_ViewBinding(MyOrderList target) {
    this(target, target.getWindow().getDecorView());
  }

  public MyOrderList_ViewBinding(MyOrderList target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type; the quoted
    // field name goes into that failure message.
    target.centerTicketIndicator = Utils.findRequiredViewAsType(source, R.id.center_ticket_indicator, "field 'centerTicketIndicator'", TabLayout.class);
    target.centerTicketsViewpager = Utils.findRequiredViewAsType(source, R.id.center_tickets_viewpager, "field 'centerTicketsViewpager'", ViewPager.class);
    target.centerTicketsRl = Utils.findRequiredViewAsType(source, R.id.center_tickets_rl, "field 'centerTicketsRl'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    MyOrderList target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.centerTicketIndicator = null;
    target.centerTicketsViewpager = null;
    target.centerTicketsRl = null;
  }
}
