/*
 * Binds the view fields of a ManagerListAdapter row holder to the views inside one inflated row,
 * and clears them again. The constructor looks up every field by resource ID within the given
 * source view. unbind nulls those same fields so the holder no longer references the row's views.
 * unbind may run only once per binding, because a second call finds the target cleared and throws.
 */
package com.zallavia.client.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallavia.client.R;
import com.zallavia.client.view.SwipeMenuLayout;

public class ManagerListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled; unbind sets this to null, which is how a repeat call is detected.
   */
  private ManagerListAdapter.ViewHolder target;

  public ManagerListAdapter$ViewHolder_ViewBinding(ManagerListAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, with a message naming the field, if the ID is absent from source or the
    // view has another type. The row layout must therefore hold all eight IDs with matching view
    // types.
    target.ivManagerItem = Utils.findRequiredViewAsType(source,R.id.iv_manager_item, "field 'ivManagerItem'", ImageView.class);
    target.tvManagerTitle = Utils.findRequiredViewAsType(source,R.id.tv_manager_title, "field 'tvManagerTitle'", TextView.class);
    target.tvManagerTime = Utils.findRequiredViewAsType(source,R.id.tv_manager_time, "field 'tvManagerTime'", TextView.class);
    target.tvManagerAddress = Utils.findRequiredViewAsType(source,R.id.tv_manager_address, "field 'tvManagerAddress'", TextView.class);
    target.tvManagerCount = Utils.findRequiredViewAsType(source,R.id.tv_manager_count, "field 'tvManagerCount'", TextView.class);
    target.click = Utils.findRequiredViewAsType(source,R.id.click, "field 'click'", TextView.class);
    target.managerItem = Utils.findRequiredViewAsType(source,R.id.manager_item, "field 'managerItem'", RelativeLayout.class);
    target.swipeMenuLayout = Utils.findRequiredViewAsType(source,R.id.swipe_menu_lay, "field 'swipeMenuLayout'", SwipeMenuLayout.class);
  }

  @Override
  public void unbind() {
    ManagerListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivManagerItem = null;
    target.tvManagerTitle = null;
    target.tvManagerTime = null;
    target.tvManagerAddress = null;
    target.tvManagerCount = null;
    target.click = null;
    target.managerItem = null;
    target.swipeMenuLayout = null;
  }
}
