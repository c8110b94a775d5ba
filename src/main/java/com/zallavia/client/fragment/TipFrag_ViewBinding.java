/*
 * Assigns TipFrag's recycler view from the inflated layout, failing when that id is missing;
 * unbind sets the field back to null and throws once already cleared.
 */
package com.zallavia.client.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallavia.client.R;

public class TipFrag_ViewBinding implements Unbinder {
  private TipFrag target;

  public TipFrag_ViewBinding(TipFrag target, View source) {
    this.target = target;

    target.recyclerTip1 = Utils.findRequiredViewAsType(source, R.id.recycler_tip1, "field 'recyclerTip1'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TipFrag target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerTip1 = null;
  }
}
