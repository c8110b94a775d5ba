/*
 * Connects ResetAddress's annotated view fields and its click handler to the inflated layout. The
 * constructor looks up each view id in the source view and assigns it to the target's fields. It
 * also attaches debouncing click listeners to the back and save views, and these forward to
 * onViewClicked. unbind reverses all of this, clearing every field and listener, and only one call
 * is allowed.
 */
package com.zallavia.client.resetactivity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallavia.client.R;

public class ResetAddress_ViewBinding implements Unbinder {
    private ResetAddress target;

    /**
     * backView and saveView are kept only so that unbind can detach their listeners.
     */
    private View backView;
    private View saveView;

    public ResetAddress_ViewBinding(ResetAddress target) {
        // The one-argument form searches the activity's decor view, which means the whole window.
        this(target, target.getWindow().getDecorView());
    }

    public ResetAddress_ViewBinding(final ResetAddress target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from the layout, and the description string
        // names the field and method in that error.
        view = Utils.findRequiredView(source, R.id.buyticketoncommit_btn_back, "field 'buyticketoncommitBtnBack' and method 'onViewClicked'");
        // castView checks that the found view is an ImageView before it is assigned.
        target.buyticketoncommitBtnBack = Utils.castView(view, R.id.buyticketoncommit_btn_back, "field 'buyticketoncommitBtnBack'", ImageView.class);
        backView = view;
        // The debouncing listener ignores rapid repeat clicks, so a quick double tap on save does
        // not submit twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Views with no click handler use findRequiredViewAsType, which finds and casts in one
        // step.
        target.ticketDetailRl = Utils.findRequiredViewAsType(source, R.id.ticket_detail_rl, "field 'ticketDetailRl'", RelativeLayout.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tv1 = Utils.findRequiredViewAsType(source, R.id.tv1, "field 'tv1'", TextView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvTel = Utils.findRequiredViewAsType(source, R.id.tv_tel, "field 'tvTel'", TextView.class);
        target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
        target.tv2 = Utils.findRequiredViewAsType(source, R.id.tv2, "field 'tv2'", TextView.class);
        target.tvName2 = Utils.findRequiredViewAsType(source, R.id.tv_name2, "field 'tvName2'", TextView.class);
        target.tvTel2 = Utils.findRequiredViewAsType(source, R.id.tv_tel2, "field 'tvTel2'", TextView.class);
        target.tvAddress2 = Utils.findRequiredViewAsType(source, R.id.tv_address2, "field 'tvAddress2'", TextView.class);
        view = Utils.findRequiredView(source, R.id.save, "field 'save' and method 'onViewClicked'");
        target.save = Utils.castView(view, R.id.save, "field 'save'", Button.class);
        saveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        ResetAddress target = this.target;
        // A second unbind throws because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.buyticketoncommitBtnBack = null;
        target.ticketDetailRl = null;
        target.tvTitle = null;
        target.tv1 = null;
        target.tvName = null;
        target.tvTel = null;
        target.tvAddress = null;
        target.tv2 = null;
        target.tvName2 = null;
        target.tvTel2 = null;
        target.tvAddress2 = null;
        target.save = null;

        // Removing the listeners stops the views from keeping references back into the activity.
        backView.setOnClickListener(null);
        backView = null;
        saveView.setOnClickListener(null);
        saveView = null;
    }
}
