/*
 * Binds the four view fields of a SessionsItem.SessionHolder to their views in a session row by
 * resource ID, and nulls them on unbind, which may run only once.
 */
package com.zallavia.client.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zallavia.client.R;

public class SessionsItem$SessionHolder_ViewBinding implements Unbinder {
  private SessionsItem.SessionHolder target;

  public SessionsItem$SessionHolder_ViewBinding(SessionsItem.SessionHolder target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field name in its message if the row layout lacks that ID
    // or the view has another type.
    target.sessionTime = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.session_time, "field 'sessionTime'", TextView.class);
    target.sessionState = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.session_state, "field 'sessionState'", TextView.class);
    target.llMySession = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ll_my_session, "field 'llMySession'", LinearLayout.class);
    target.ll_session = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ll_session, "field 'll_session'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SessionsItem.SessionHolder target = this.target;
    // A second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sessionTime = null;
    target.sessionState = null;
    target.llMySession = null;
    target.ll_session = null;
  }
}
