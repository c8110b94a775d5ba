/*
 * Binds CodeDialog's eight annotated fields to views in the dialog_ticket_code layout inflated in
 * createDialog, and nulls them on unbind. Each lookup throws, naming the field, if its id is
 * absent or the view has the wrong class. unbind clears its target first, so calling it twice
 * throws IllegalStateException.
 */
package com.zallavia.client.dailog;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallavia.client.R;

public class CodeDialog_ViewBinding implements Unbinder {
  private CodeDialog target;

  public CodeDialog_ViewBinding(CodeDialog target, View source) {
    this.target = target;

    // The layout must contain every id below, including view_bg1 and tv_tip1, or binding throws
    // before the dialog is built.
    target.viewBg1 = Utils.findRequiredView(source, R.id.view_bg1, "field 'viewBg1'");
    target.tvTip1 = Utils.findRequiredViewAsType(source, R.id.tv_tip1, "field 'tvTip1'", TextView.class);
    target.flCodeTitle = Utils.findRequiredViewAsType(source, R.id.fl_code_title, "field 'flCodeTitle'", FrameLayout.class);
    target.tvCodeClose = Utils.findRequiredViewAsType(source, R.id.tv_code_close, "field 'tvCodeClose'", TextView.class);
    // Must be set here, because setupQrPages attaches the adapter and page listener right after
    // binding.
    target.vpQrCode = Utils.findRequiredViewAsType(source, R.id.vp_qr_code, "field 'vpQrCode'", ViewPager.class);
    target.ibCodeLeft = Utils.findRequiredViewAsType(source, R.id.ib_code_left, "field 'ibCodeLeft'", ImageButton.class);
    target.ibCodeRight = Utils.findRequiredViewAsType(source, R.id.ib_code_right, "field 'ibCodeRight'", ImageButton.class);
    target.tvCodeCount = Utils.findRequiredViewAsType(source, R.id.tv_code_count, "field 'tvCodeCount'", TextView.class);
  }

  @Override
  public void unbind() {
    CodeDialog target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewBg1 = null;
    target.tvTip1 = null;
    target.flCodeTitle = null;
    target.tvCodeClose = null;
    target.vpQrCode = null;
    target.ibCodeLeft = null;
    target.ibCodeRight = null;
    target.tvCodeCount = null;
  }
}
