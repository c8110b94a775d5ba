/*
 * Binds a UserListHolder's name text, count check box and phone text by id. It throws an exception
 * naming the field when a view is absent or has the wrong type. unbind releases the views once,
 * and calling it again throws because target was set to null on the first call.
 */
package com.zallavia.client.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallavia.client.R;

public class UserListAdapter$UserListHolder_ViewBinding implements Unbinder {
  private UserListAdapter.UserListHolder target;

  public UserListAdapter$UserListHolder_ViewBinding(UserListAdapter.UserListHolder target,
      View source) {
    this.target = target;

    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    target.userCount = Utils.findRequiredViewAsType(source, R.id.user_count, "field 'userCount'", CheckBox.class);
    target.userPhone = Utils.findRequiredViewAsType(source, R.id.user_phone, "field 'userPhone'", TextView.class);
  }

  @Override
  public void unbind() {
    UserListAdapter.UserListHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userName = null;
    target.userCount = null;
    target.userPhone = null;
  }
}
