/*
 * Binds four views of an EnsureCommit screen to its fields, and releases them later. The
 * constructor looks up each view by id in the given root, which defaults to the window's decor
 * view. Binding fails if a view is missing or has the wrong type, and unbind nulls the fields and
 * may be called only once.
 */
package com.zallavia.client.processactivity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallavia.client.R;

public class EnsureCommit_ViewBinding implements Unbinder {
    private EnsureCommit target;

    public EnsureCommit_ViewBinding(EnsureCommit ensureCommit) {
        this(ensureCommit, ensureCommit.getWindow().getDecorView());
    }

    public EnsureCommit_ViewBinding(EnsureCommit ensureCommit, View source) {
        this.target = ensureCommit;
        ensureCommit.tvPersonTip = Utils.findRequiredViewAsType(source, R.id.tv_person_tip, "field 'tvPersonTip'", TextView.class);
        ensureCommit.tvBtnPerson = Utils.findRequiredViewAsType(source, R.id.tv_btn_person, "field 'tvBtnPerson'", TextView.class);
        ensureCommit.personList = Utils.findRequiredViewAsType(source, R.id.person_list, "field 'personList'", RecyclerView.class);
        ensureCommit.personListTip = Utils.findRequiredViewAsType(source, R.id.person_list_tip, "field 'personListTip'", TextView.class);
    }

    @Override
    public void unbind() {
        EnsureCommit ensureCommit = this.target;
        if (ensureCommit == null) {
            // A second unbind finds target already cleared and throws.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        ensureCommit.tvPersonTip = null;
        ensureCommit.tvBtnPerson = null;
        ensureCommit.personList = null;
        ensureCommit.personListTip = null;
    }
}
