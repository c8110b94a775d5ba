/*
 * Looks up the holder's two TextViews and its Button in the given source view, failing if a view
 * is missing or has the wrong type, and nulls them again on unbind.
 */
package com.zallavia.client.enteractivity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallavia.client.R;

public class NewOrderPager$MyUserAdapter$MyUserHolder_ViewBinding implements Unbinder {
  private NewOrderPager.MyUserAdapter.MyUserHolder target;

  public NewOrderPager$MyUserAdapter$MyUserHolder_ViewBinding(NewOrderPager.MyUserAdapter.MyUserHolder target, View source) {
    this.target = target;

    target.detailUserName = Utils.findRequiredViewAsType(source, R.id.detail_user_name, "field 'detailUserName'", TextView.class);
    target.detailUserId = Utils.findRequiredViewAsType(source, R.id.detail_user_id, "field 'detailUserId'", TextView.class);
    target.detail_user_idSee = Utils.findRequiredViewAsType(source, R.id.detail_user_idSee, "field 'detail_user_idSee'", Button.class);
  }

  @Override
  public void unbind() {
    NewOrderPager.MyUserAdapter.MyUserHolder target = this.target;
    // The first unbind clears target, so a second call throws instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.detailUserName = null;
    target.detailUserId = null;
    target.detail_user_idSee = null;
  }
}
