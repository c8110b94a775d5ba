/*
 * Binds the two text views of a notice row for TipFrag's holder: the constructor looks up each id
 * in the row view and stores it in the holder, failing when a view is missing. unbind clears both
 * fields and throws if it is called a second time.
 */
package com.zallavia.client.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallavia.client.R;

public class TipFrag$TipsAdapter$TipsHolder_ViewBinding implements Unbinder {
  private TipFrag.TipsAdapter.TipsHolder target;

  public TipFrag$TipsAdapter$TipsHolder_ViewBinding(TipFrag.TipsAdapter.TipsHolder target,
      View source) {
    this.target = target;

    target.tipTitle = Utils.findRequiredViewAsType(source, R.id.tip_title, "field 'tipTitle'", TextView.class);
    target.tipMsg = Utils.findRequiredViewAsType(source, R.id.tip_msg, "field 'tipMsg'", TextView.class);
  }

  @Override
  public void unbind() {
    TipFrag.TipsAdapter.TipsHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tipTitle = null;
    target.tipMsg = null;
  }
}
