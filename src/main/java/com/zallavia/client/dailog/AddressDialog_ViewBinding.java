/*
 * Connects each @BindView field of AddressDialog to its view inside the inflated layout and clears
 * those fields again on unbind. The constructor looks up every id in source, checking the class
 * where the field is more specific than View. unbind nulls its own target reference before the
 * fields, so a second call throws instead of silently repeating.
 */
package com.zallavia.client.dailog;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallavia.client.R;

public class AddressDialog_ViewBinding implements Unbinder {
  private AddressDialog target;

  public AddressDialog_ViewBinding(AddressDialog target, View source) {
    this.target = target;

    // A missing id makes the lookup throw with the field name in the message; the AsType variants
    // also fail if the view is not of the given class.
    target.viewBg1 = Utils.findRequiredView(source, R.id.view_bg1, "field 'viewBg1'");
    target.tvTip1 = Utils.findRequiredViewAsType(source, R.id.tv_tip1, "field 'tvTip1'", TextView.class);
    target.viewBg2 = Utils.findRequiredView(source, R.id.view_bg2, "field 'viewBg2'");
    target.tvTip2 = Utils.findRequiredViewAsType(source, R.id.tv_tip2, "field 'tvTip2'", TextView.class);
    target.llTips = Utils.findRequiredViewAsType(source, R.id.ll_tips, "field 'llTips'", LinearLayout.class);
    target.btnIKnow = Utils.findRequiredViewAsType(source, R.id.btn_I_know, "field 'btnIKnow'", Button.class);
    target.flTip1 = Utils.findRequiredViewAsType(source, R.id.fl_tip1, "field 'flTip1'", FrameLayout.class);
    target.flTip2 = Utils.findRequiredViewAsType(source, R.id.fl_tip2, "field 'flTip2'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    AddressDialog target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewBg1 = null;
    target.tvTip1 = null;
    target.viewBg2 = null;
    target.tvTip2 = null;
    target.llTips = null;
    target.btnIKnow = null;
    target.flTip1 = null;
    target.flTip2 = null;
  }
}
