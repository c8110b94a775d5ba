/*
 * Looks up seven views of the WantPage layout, stores them in the activity's fields, and nulls
 * them again on unbind. No listeners are set here, because the activity attaches its own click
 * handlers after binding, so unbind does not remove them.
 */
package com.zallavia.client.enteractivity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallavia.client.R;

public class WantPage_ViewBinding implements Unbinder {
    private WantPage target;

    public WantPage_ViewBinding(WantPage target) {
        // Uses the window's decor view as the search root, which works only after setContentView.
        this(target, target.getWindow().getDecorView());
    }

    public WantPage_ViewBinding(WantPage target, View source) {
        this.target = target;

        // Each lookup throws if its id is absent or the view has another type, and the field name
        // goes into the error message.
        target.buyticketoncommitBtnBack = Utils.findRequiredViewAsType(source, R.id.buyticketoncommit_btn_back, "field 'buyticketoncommitBtnBack'", ImageView.class);
        target.ticketDetailRl = Utils.findRequiredViewAsType(source, R.id.ticket_detail_rl, "field 'ticketDetailRl'", RelativeLayout.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", RelativeLayout.class);
        target.recyclerWantList = Utils.findRequiredViewAsType(source, R.id.recycler_want_list, "field 'recyclerWantList'", RecyclerView.class);
        target.btnToSee = Utils.findRequiredViewAsType(source, R.id.btn_to_see, "field 'btnToSee'", Button.class);
        target.llWantEmpty = Utils.findRequiredViewAsType(source, R.id.ll_want_empty, "field 'llWantEmpty'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        WantPage target = this.target;
        // Unbinding twice throws because target is already null by then.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.buyticketoncommitBtnBack = null;
        target.ticketDetailRl = null;
        target.tvTitle = null;
        target.title = null;
        target.recyclerWantList = null;
        target.btnToSee = null;
        target.llWantEmpty = null;
    }
}
