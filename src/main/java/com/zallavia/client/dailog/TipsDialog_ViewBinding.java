/*
 * Binds TipsDialog's eight view fields by id from the inflated layout and clears them again in
 * unbind. Unlike the buy-ticket binding it sets no listeners, so TipsDialog attaches its own click
 * handlers after binding. unbind nulls target first, so a second call throws
 * IllegalStateException.
 */
package com.zallavia.client.dailog;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallavia.client.R;

public class TipsDialog_ViewBinding implements Unbinder {
    private TipsDialog target;

    public TipsDialog_ViewBinding(TipsDialog target, View source) {
        this.target = target;

        // Found as a plain View with no type check; each lookup throws if its id is missing from
        // source.
        target.viewBg1 = Utils.findRequiredView(source, R.id.view_bg1, "field 'viewBg1'");
        target.tvTip1 = Utils.findRequiredViewAsType(source, R.id.tv_tip1, "field 'tvTip1'", TextView.class);
        target.viewBg2 = Utils.findRequiredView(source, R.id.view_bg2, "field 'viewBg2'");
        target.tvTip2 = Utils.findRequiredViewAsType(source, R.id.tv_tip2, "field 'tvTip2'", TextView.class);
        target.llTips = Utils.findRequiredViewAsType(source, R.id.ll_tips, "field 'llTips'", LinearLayout.class);
        target.btnIKnow = Utils.findRequiredViewAsType(source, R.id.btn_I_know, "field 'btnIKnow'", Button.class);
        target.flTip1 = Utils.findRequiredViewAsType(source, R.id.fl_tip1, "field 'flTip1'", FrameLayout.class);
        target.flTip2 = Utils.findRequiredViewAsType(source, R.id.fl_tip2, "field 'flTip2'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        TipsDialog target = this.target;
        // A second unbind on the same binding ends here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewBg1 = null;
        target.tvTip1 = null;
        target.viewBg2 = null;
        target.tvTip2 = null;
        target.llTips = null;
        target.btnIKnow = null;
        target.flTip1 = null;
        target.flTip2 = null;
    }
}
