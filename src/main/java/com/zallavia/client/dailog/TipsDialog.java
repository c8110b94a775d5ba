/*
 * Shows two notice tabs in a CustomDialog2 whose body is the ticket_detail_fragment view.
 * onCreateView binds the views, loadNotices copies the notices of whichever source was passed into
 * two fresh lists, and initTabs puts the buy-notice page in ll_tips with the first tab selected.
 * Tapping a tab frame restyles both headers and swaps the matching child fragment into ll_tips.
 * onResume sizes the window from the activity's decor view, and onDestroy releases the view
 * bindings.
 */
package com.zallavia.client.dailog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zallavia.client.R;
import com.zallavia.client.fragment.TipFrag;
import com.zallavia.client.fragment.TipFrag2;
import com.zallavia.client.improve.bean.ShowBean;
import com.zallavia.client.improve.bean.SubjectDetailBean;
import com.zallavia.client.model.TicketOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-tab notice dialog: buy notices and love notices. Each constructor with notices sets only one
 * source, so the other stays null and loadNotices skips it.
 */
public class TipsDialog extends DialogFragment {


    @BindView(R.id.view_bg1)
    View viewBg1;
    @BindView(R.id.tv_tip1)
    TextView tvTip1;
    @BindView(R.id.view_bg2)
    View viewBg2;
    @BindView(R.id.tv_tip2)
    TextView tvTip2;
    @BindView(R.id.ll_tips)
    LinearLayout llTips;
    @BindView(R.id.btn_I_know)
    Button btnIKnow;
    /**
     * Null until onCreateView binds the views.
     */
    private Unbinder unbinder;
    @BindView(R.id.fl_tip1)
    FrameLayout flTip1;
    @BindView(R.id.fl_tip2)
    FrameLayout flTip2;
    private View rootView;
    /**
     * Exactly one of subjectDetail and ticketGet is set by the notice constructors; both stay null
     * after the no-argument one.
     */
    private SubjectDetailBean subjectDetail;
    private List<ShowBean.BuyNoticeBean> buyNotices;
    private List<ShowBean.LoveNoticeBean> loveNotices;
    private TicketOrder.TicketGet ticketGet;

    public TipsDialog(SubjectDetailBean subjectDetail) {
        this.subjectDetail = subjectDetail;

    }

    public TipsDialog(TicketOrder.TicketGet mGet) {
        ticketGet = mGet;
    }

    /**
     * For Android, which recreates a shown dialog with it after a rotation or a restart.
     */
    public TipsDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by Android without the notices it was shown with, so it closes.
        if (savedInstanceState != null && subjectDetail == null && ticketGet == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without the container; DialogFragment later makes this view the dialog's
        // content.
        View view = View.inflate(getActivity(), R.layout.ticket_detail_fragment, null);
        // Must run before btnIKnow and the tab views are used, since it fills every @BindView
        // field.
        unbinder = ButterKnife.bind(this, view);
        btnIKnow.setOnClickListener(v -> {

            dismissDialog(v);
        });
        initTabs();
        return view;
    }

    private void dismissDialog(View v) {
        // getDialog() returns the CustomDialog2 built in createDialog.
        if (getDialog() != null) {
            if (getDialog().isShowing()) {
                getDialog().dismiss();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog();
    }

    private Dialog createDialog() {
        // No layout is set here; the body comes from onCreateView.
        final CustomDialog2 dialog1 = new CustomDialog2(getActivity());


        return dialog1;
    }


    private void initTabs() {
        // The first tab starts selected, with a bold title and a visible underline; text colors
        // stay as the layout sets them until a tab is tapped.
        tvTip1.getPaint().setFakeBoldText(true);
        viewBg1.setVisibility(View.VISIBLE);
        tvTip2.getPaint().setFakeBoldText(false);
        viewBg2.setVisibility(View.GONE);
        loadNotices();

        if (buyNotices == null || loveNotices == null) {
            return;
        }

        // Both pages are built once and reused for every tab switch; empty notice lists still
        // reach these constructors.
        TipFrag tip1Frag = new TipFrag(buyNotices);
        TipFrag2 tip2Frag = new TipFrag2(loveNotices);
        // The first show uses add, and later switches use replace under the same tag, so ll_tips
        // holds one tab page at a time.
        getChildFragmentManager().beginTransaction().add(R.id.ll_tips, tip1Frag, "tip").commit();


        flTip1.setOnClickListener(v -> {
            showBuyNotice(tip1Frag, v);
        });
        flTip2.setOnClickListener(v -> {
            showLoveNotice(tip2Frag, v);

        });

    }

    private void showBuyNotice(TipFrag tip1Frag, View v) {
        tvTip1.getPaint().setFakeBoldText(true);
        viewBg1.setVisibility(View.VISIBLE);
        // The selected tab gets #353535 and bold text, the other tab #666666 and regular weight.
        tvTip1.setTextColor(Color.parseColor("#353535"));
        tvTip2.getPaint().setFakeBoldText(false);
        viewBg2.setVisibility(View.GONE);
        tvTip2.setTextColor(Color.parseColor("#666666"));
        getChildFragmentManager().beginTransaction().replace(R.id.ll_tips, tip1Frag, "tip").commit();
    }

    /**
     * Each tap commits a replace, even when this tab is already shown.
     */
    private void showLoveNotice(TipFrag2 tip2Frag, View v) {
        tvTip1.getPaint().setFakeBoldText(false);
        viewBg1.setVisibility(View.GONE);
        tvTip2.getPaint().setFakeBoldText(true);
        viewBg2.setVisibility(View.VISIBLE);
        tvTip1.setTextColor(Color.parseColor("#666666"));
        tvTip2.setTextColor(Color.parseColor("#353535"));
        getChildFragmentManager().beginTransaction().replace(R.id.ll_tips, tip2Frag, "tip").commit();
    }


    private void loadNotices() {
        // New lists are made on each call, so a second onCreateView does not duplicate entries.
        buyNotices = new ArrayList<>();
        loveNotices = new ArrayList<>();
        if (subjectDetail != null) {
            if (subjectDetail.getBuy_notice() != null) {
                // Each entry is copied into a new bean with its title and content; entries from
                // subjectDetail come before any from ticketGet.
                for (int i = 0; i < subjectDetail.getBuy_notice().size(); i++) {
                    buyNotices.add
                            (new ShowBean.BuyNoticeBean
                                    (subjectDetail.getBuy_notice().get(i).getTitle(),
                                            subjectDetail.getBuy_notice().get(i).getContent()));
                }
            }
            if (subjectDetail.getLove_notice() != null) {
                for (int i = 0; i < subjectDetail.getLove_notice().size(); i++) {
                    loveNotices.add
                            (new ShowBean.LoveNoticeBean(
                                    subjectDetail.getLove_notice().get(i).getTitle(),
                                    subjectDetail.getLove_notice().get(i).getContent(
                                    )));
                }

            }

        }
        if (ticketGet != null) {
            if (ticketGet.getBuy_notice() != null) {
                for (int i = 0; i < ticketGet.getBuy_notice().size(); i++) {
                    buyNotices.add
                            (new ShowBean.BuyNoticeBean
                                    (ticketGet.getBuy_notice().get(i).getTitle(),
                                            ticketGet.getBuy_notice().get(i).getContent()));
                }
            }
            if (ticketGet.getLove_notice() != null) {
                for (int i = 0; i < ticketGet.getLove_notice().size(); i++) {
                    loveNotices.add
                            (new ShowBean.LoveNoticeBean(
                                    ticketGet.getLove_notice().get(i).getTitle(),
                                    ticketGet.getLove_notice().get(i).getContent(
                                    )));
                }

            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets full width and two thirds of the decor view's height with integer division; for
        // example, a 1080 by 1000 decor gives a 1080 by 666 window, since 2000 / 3 truncates.
        getDialog().getWindow().setLayout(getActivity().getWindow().getDecorView().getWidth(),
                getActivity().getWindow().getDecorView().getHeight() * 2 / 3);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view fields are null after this, so no click handler may run later. A second unbind
        // throws. There is nothing to unbind when the dialog closed before it had a view.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
