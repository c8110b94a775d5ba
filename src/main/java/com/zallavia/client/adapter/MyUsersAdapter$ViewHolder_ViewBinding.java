/*
 * Binds the four view fields of a MyUsersAdapter row holder to the views in one row by resource
 * ID, and nulls them again in unbind. A lookup throws if an ID is missing or the view has another
 * type. unbind throws on a second call, since the first call cleared target.
 */
package com.zallavia.client.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallavia.client.R;

public class MyUsersAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a repeat call is caught.
   */
  private MyUsersAdapter.ViewHolder target;

  public MyUsersAdapter$ViewHolder_ViewBinding(MyUsersAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvUserName = Utils.findRequiredViewAsType(source,R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    target.userPhone = Utils.findRequiredViewAsType(source,R.id.user_phone, "field 'userPhone'", TextView.class);
    target.isSelect = Utils.findRequiredViewAsType(source,R.id.isSelect, "field 'isSelect'", CheckBox.class);
    target.btnMore = Utils.findRequiredViewAsType(source,R.id.btn_more, "field 'btnMore'", Button.class);
  }

  @Override
  public void unbind() {
    MyUsersAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvUserName = null;
    target.userPhone = null;
    target.isSelect = null;
    target.btnMore = null;
  }
}
