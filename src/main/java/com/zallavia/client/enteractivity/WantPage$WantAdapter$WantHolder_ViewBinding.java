/*
 * Fills the eight view fields of one list-row holder from its inflated item view and clears them
 * again on unbind. This runs when the holder binds itself to its row view, so every id must exist
 * in the row layout or the lookup throws. No click listeners are attached here, because the
 * adapter sets those on each bind.
 */
package com.zallavia.client.enteractivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallavia.client.R;

public class WantPage$WantAdapter$WantHolder_ViewBinding implements Unbinder {
    private WantPage.WantAdapter.WantHolder target;

    public WantPage$WantAdapter$WantHolder_ViewBinding(WantPage.WantAdapter.WantHolder target, View source) {
        this.target = target;

        // Each lookup both finds the view and type-checks it. A row layout that swaps a TextView
        // for another widget therefore fails at bind time rather than on first use.
        target.ivWantIcon = Utils.findRequiredViewAsType(source, R.id.iv_want_icon, "field 'ivWantIcon'", ImageView.class);
        target.tvWantTitle = Utils.findRequiredViewAsType(source, R.id.tv_want_title, "field 'tvWantTitle'", TextView.class);
        target.tvWantDate = Utils.findRequiredViewAsType(source, R.id.tv_want_date, "field 'tvWantDate'", TextView.class);
        target.tvWantAddress = Utils.findRequiredViewAsType(source, R.id.tv_want_address, "field 'tvWantAddress'", TextView.class);
        target.tvWantPrice = Utils.findRequiredViewAsType(source, R.id.tv_want_price, "field 'tvWantPrice'", TextView.class);
        target.ivWantChange = Utils.findRequiredViewAsType(source, R.id.iv_want_change, "field 'ivWantChange'", ImageView.class);
        target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", TextView.class);
        target.rlWant = Utils.findRequiredViewAsType(source, R.id.rl_want, "field 'rlWant'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        WantPage.WantAdapter.WantHolder target = this.target;
        // A second unbind throws here instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivWantIcon = null;
        target.tvWantTitle = null;
        target.tvWantDate = null;
        target.tvWantAddress = null;
        target.tvWantPrice = null;
        target.ivWantChange = null;
        target.delete = null;
        target.rlWant = null;
    }
}
