/*
 * Connects a PaySuccessPage's view fields to its layout and sends taps on four views to the page's
 * single onViewClicked method. The constructor looks up each required id under one source view and
 * stores the result in the target's field. For the clickable views it also keeps the view here and
 * attaches a debouncing listener. unbind undoes all of this once, so it must follow construction
 * and can't run twice.
 */
package com.zallavia.client.enteractivity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallavia.client.R;

public class PaySuccessPage_ViewBinding implements Unbinder {
  private PaySuccessPage target;

  /**
   * This is kept apart from the target's field, as are the next three, so unbind can still detach
   * the listener after it has nulled the target's references.
   */
  private View viewCheakOrder;

  private View viewBack2main;

  private View viewBack;

  private View viewComplete;

  public PaySuccessPage_ViewBinding(PaySuccessPage target) {
    // The search root is the activity's decor view, so the layout must already be set on the
    // window when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public PaySuccessPage_ViewBinding(final PaySuccessPage target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with the quoted description if the id is missing or the view has
    // another type, so a layout change shows up here rather than as a later null.
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    target.tvPayWay = Utils.findRequiredViewAsType(source, R.id.tv_pay_way, "field 'tvPayWay'", TextView.class);
    target.tvPayWayDetail = Utils.findRequiredViewAsType(source, R.id.tv_pay_way_detail, "field 'tvPayWayDetail'", TextView.class);
    target.tvPayAmount = Utils.findRequiredViewAsType(source, R.id.tv_pay_amount, "field 'tvPayAmount'", TextView.class);
    target.tvPayAmountDetail = Utils.findRequiredViewAsType(source, R.id.tv_pay_amount_detail, "field 'tvPayAmountDetail'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_cheak_order, "field 'btnCheakOrder' and method 'onViewClicked'");
    target.btnCheakOrder = Utils.castView(view, R.id.btn_cheak_order, "field 'btnCheakOrder'", Button.class);
    viewCheakOrder = view;
    // The debouncing listener drops a repeat tap that lands before the main thread runs again, so
    // a double tap yields one onViewClicked. All four listeners call that same method, which must
    // tell them apart by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back2main, "field 'btnBack2main' and method 'onViewClicked'");
    target.btnBack2main = Utils.castView(view, R.id.btn_back2main, "field 'btnBack2main'", Button.class);
    viewBack2main = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_back, "field 'rlBack' and method 'onViewClicked'");
    target.rlBack = Utils.castView(view, R.id.rl_back, "field 'rlBack'", RelativeLayout.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_complete, "field 'rlComplete' and method 'onViewClicked'");
    target.rlComplete = Utils.castView(view, R.id.rl_complete, "field 'rlComplete'", RelativeLayout.class);
    viewComplete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PaySuccessPage target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img = null;
    target.tvPayWay = null;
    target.tvPayWayDetail = null;
    target.tvPayAmount = null;
    target.tvPayAmountDetail = null;
    target.btnCheakOrder = null;
    target.btnBack2main = null;
    target.rlBack = null;
    target.rlComplete = null;

    // The listeners are removed so these views no longer reach back to the page once it is
    // unbound.
    viewCheakOrder.setOnClickListener(null);
    viewCheakOrder = null;
    viewBack2main.setOnClickListener(null);
    viewBack2main = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewComplete.setOnClickListener(null);
    viewComplete = null;
  }
}
