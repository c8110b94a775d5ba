/*
 * Binds and later clears the three view fields of a DetailUsers row holder: the name text, the
 * masked id text and the check box. The constructor looks each one up in the source view by id and
 * fails if one is missing or has the wrong type. unbind nulls all three and drops the target, so
 * calling it twice throws.
 */
package com.zallavia.client.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zallavia.client.R;

public class DetailUsers$DetailUserHolder_ViewBinding implements Unbinder {
    private DetailUsers.DetailUserHolder target;

    public DetailUsers$DetailUserHolder_ViewBinding(DetailUsers.DetailUserHolder target, View source) {
        this.target = target;

        target.detailUserName = butterknife.internal.Utils.findRequiredViewAsType(source,
                R.id.detail_user_name, "field 'detailUserName'", TextView.class);
        target.detailUserId = butterknife.internal.Utils.findRequiredViewAsType(source,
                R.id.detail_user_id, "field 'detailUserId'", TextView.class);
        target.cbUserIscheck = butterknife.internal.Utils.findRequiredViewAsType(source,
                R.id.cb_user_ischeck, "field 'cbUserIscheck'", CheckBox.class);
    }

    @Override
    public void unbind() {
        DetailUsers.DetailUserHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.detailUserName = null;
        target.detailUserId = null;
        target.cbUserIscheck = null;
    }
}
