/*
 * Assigns TipFrag2's recycler view from the inflated layout, failing when that id is missing;
 * unbind sets the field back to null and throws once already cleared.
 */
package com.zallavia.client.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallavia.client.R;

public class TipFrag2_ViewBinding implements Unbinder {
  private TipFrag2 target;

  public TipFrag2_ViewBinding(TipFrag2 target, View source) {
    this.target = target;

    target.recyclerTip2 = Utils.findRequiredViewAsType(source, R.id.recycler_tip2, "field 'recyclerTip2'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TipFrag2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerTip2 = null;
  }
}
