/*
 * Binds HelpAndCustomerService's four views and connects click handling for three of them. The
 * phone and chat views both call onViewClicked(View), which tells them apart by id, and the back
 * area calls the no-argument onViewClicked. The clickable views are also kept in this object's own
 * fields, so unbind can still remove their listeners after it has nulled the activity's fields.
 */
package com.zallavia.client.enteractivity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallavia.client.R;
import com.zallavia.client.view.NoHorizontalScrollWebView;

public class HelpAndCustomerService_ViewBinding implements Unbinder {
  private HelpAndCustomerService target;

  /**
   * Kept apart from the activity's field so the listener can be removed in unbind after that field
   * is already null.
   */
  private View tvToPhoneView;

  private View tvToKefuView;

  private View ticketDetailRlView;

  public HelpAndCustomerService_ViewBinding(HelpAndCustomerService target) {
    this(target, target.getWindow().getDecorView());
  }

  public HelpAndCustomerService_ViewBinding(final HelpAndCustomerService target, View source) {
    this.target = target;

    target.kefuWeb = Utils.findRequiredViewAsType(source, R.id.kefu_web, "field 'kefuWeb'", NoHorizontalScrollWebView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_to_phone, "field 'tvToPhone' and method 'onViewClicked'");
    target.tvToPhone = Utils.castView(view, R.id.tv_to_phone, "field 'tvToPhone'", TextView.class);
    tvToPhoneView = view;
    // Butter Knife's DebouncingOnClickListener drops rapid repeat clicks, so a double tap runs the
    // handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_to_kefu, "field 'tvToKefu' and method 'onViewClicked'");
    target.tvToKefu = Utils.castView(view, R.id.tv_to_kefu, "field 'tvToKefu'", TextView.class);
    tvToKefuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ticket_detail_rl, "field 'ticketDetailRl' and method 'onViewClicked'");
    target.ticketDetailRl = Utils.castView(view, R.id.ticket_detail_rl, "field 'ticketDetailRl'", RelativeLayout.class);
    ticketDetailRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    HelpAndCustomerService target = this.target;
    // A second unbind throws, because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.kefuWeb = null;
    target.tvToPhone = null;
    target.tvToKefu = null;
    target.ticketDetailRl = null;

    // Removing the listeners stops the views from calling back into the activity once the binding
    // is cleared.
    tvToPhoneView.setOnClickListener(null);
    tvToPhoneView = null;
    tvToKefuView.setOnClickListener(null);
    tvToKefuView = null;
    ticketDetailRlView.setOnClickListener(null);
    ticketDetailRlView = null;
  }
}
