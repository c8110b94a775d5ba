/*
 * Wires a NewBuyTicketDialog to its layout. The constructor looks up each required view in source
 * by id, casts it to the field's type and stores it on the target, and gives four views a click
 * listener that forwards to target.onViewClicked. Those four views are also kept here so unbind
 * can detach their listeners. unbind clears every bound field on the target and then the
 * listeners, and a second call throws because target is already null.
 */
package com.zallavia.client.dailog;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallavia.client.R;
import com.zallavia.client.view.NumberSelector;
import com.zallavia.client.view.flowlayout.TagFlowLayout;

public class NewBuyTicketDialog_ViewBinding implements Unbinder {
    /**
     * Null after unbind; unbind uses this to detect a repeat call.
     */
    private NewBuyTicketDialog target;

    /**
     * Kept only so unbind can remove the click listener; the target's own field for this view is
     * cleared separately.
     */
    private View closeView;
    private View seatImgView;
    private View nextView;
    private View buyingView;

    /**
     * Each lookup throws if the id is missing from source or the view has a different type, and
     * the quoted description names the field in that error.
     */
    public NewBuyTicketDialog_ViewBinding(final NewBuyTicketDialog target, View source) {
        this.target = target;

        target.tvMatchSelection = Utils.findRequiredViewAsType(source, R.id.tv_match_selection, "field 'tvMatchSelection'", TextView.class);
        // The description names both the field and the handler because this view is bound to both.
        View view = Utils.findRequiredView(source, R.id.tv_close, "field 'tvClose' and method 'onViewClicked'");
        target.tvClose = Utils.castView(view, R.id.tv_close, "field 'tvClose'", TextView.class);
        closeView = view;
        // DebouncingOnClickListener drops a click that follows another one too closely and
        // otherwise calls doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All four listeners call the same method, so onViewClicked must tell the views
                // apart by v's id, for example tv_close from btn_next.
                target.onViewClicked(v);
            }
        });
        target.sessionList = Utils.findRequiredViewAsType(source, R.id.session_list, "field 'sessionList'", RecyclerView.class);
        target.tvTicketFile = Utils.findRequiredViewAsType(source, R.id.tv_ticket_file, "field 'tvTicketFile'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_seat_img, "field 'tvSeatImg' and method 'onViewClicked'");
        target.tvSeatImg = Utils.castView(view, R.id.tv_seat_img, "field 'tvSeatImg'", TextView.class);
        seatImgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.idFlowlayout = Utils.findRequiredViewAsType(source, R.id.id_flowlayout, "field 'idFlowlayout'", TagFlowLayout.class);
        target.tv = Utils.findRequiredViewAsType(source, R.id.tv, "field 'tv'", TextView.class);
        target.numberselector = Utils.findRequiredViewAsType(source, R.id.numberselector, "field 'numberselector'", NumberSelector.class);
        // Stored as a plain View, so no type check is made for this one.
        target.segmentationView = Utils.findRequiredView(source, R.id.segmentation_view, "field 'segmentationView'");
        target.tvAll = Utils.findRequiredViewAsType(source, R.id.tv_all, "field 'tvAll'", TextView.class);
        target.tvPriceTotal = Utils.findRequiredViewAsType(source, R.id.tv_price_total, "field 'tvPriceTotal'", TextView.class);
        target.tvYuan = Utils.findRequiredViewAsType(source, R.id.tv_yuan, "field 'tvYuan'", TextView.class);
        target.tvUnitPrice = Utils.findRequiredViewAsType(source, R.id.tv_unit_price, "field 'tvUnitPrice'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'onViewClicked'");
        target.btnNext = Utils.castView(view, R.id.btn_next, "field 'btnNext'", Button.class);
        nextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tvNotice = Utils.findRequiredViewAsType(source, R.id.tv_notice, "field 'tvNotice'", TextView.class);
        target.rlSeat = Utils.findRequiredViewAsType(source, R.id.rl_seat, "field 'rlSeat'", RelativeLayout.class);
        target.rlPrice = Utils.findRequiredViewAsType(source, R.id.rl_price, "field 'rlPrice'", RelativeLayout.class);
        target.llQiugou = Utils.findRequiredViewAsType(source, R.id.ll_qiugou, "field 'llQiugou'", LinearLayout.class);
        target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_buying, "field 'btnBuying' and method 'onViewClicked'");
        target.btnBuying = Utils.castView(view, R.id.btn_buying, "field 'btnBuying'", Button.class);
        buyingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tvNotice1 = Utils.findRequiredViewAsType(source, R.id.tv_notice1, "field 'tvNotice1'", TextView.class);
    }

    @Override
    public void unbind() {
        // Copied to a local so the field can be nulled first while the fields below are still
        // cleared through the copy.
        NewBuyTicketDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvMatchSelection = null;
        target.tvClose = null;
        target.sessionList = null;
        target.tvTicketFile = null;
        target.tvSeatImg = null;
        target.idFlowlayout = null;
        target.tv = null;
        target.numberselector = null;
        target.segmentationView = null;
        target.tvAll = null;
        target.tvPriceTotal = null;
        target.tvYuan = null;
        target.tvUnitPrice = null;
        target.btnNext = null;
        target.tvNotice = null;
        target.rlSeat = null;
        target.rlPrice = null;
        target.llQiugou = null;
        target.tvTip = null;
        target.btnBuying = null;
        target.tvNotice1 = null;

        // Each anonymous listener holds the target, so removing the listeners means these views no
        // longer reference the dialog after unbind.
        closeView.setOnClickListener(null);
        closeView = null;
        seatImgView.setOnClickListener(null);
        seatImgView = null;
        nextView.setOnClickListener(null);
        nextView = null;
        buyingView.setOnClickListener(null);
        buyingView = null;
    }
}
